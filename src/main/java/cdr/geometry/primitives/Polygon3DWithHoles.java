/*
 * Groups an outer 3D polygon with its own list of holes. getPolygon2DWithHoles keeps the same two
 * coordinates i and j of every contour, turning the whole shape into a planar region.
 */
package cdr.geometry.primitives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polygon3DWithHoles {
	private final Polygon3D outer;
	private final List<Polygon3D> holes;

	public Polygon3DWithHoles(Polygon3D outer, List<Polygon3D> holes) {
		this.outer = outer;
		this.holes = new ArrayList<>(holes);
	}

	public Polygon3D getOuterContour() {
		return outer;
	}

	public Iterable<Polygon3D> iterableInnerContours() {
		return Collections.unmodifiableList(holes);
	}

	/**
	 * The plane of the outer contour.
	 */
	public Plane3D getPlane3D() {
		// Holes are not consulted here; the outer contour's Newell normal alone sets the plane, so
		// the contour's winding picks the side the normal faces.
		return outer.getPlane3D();
	}

	public Polygon2DWithHoles getPolygon2DWithHoles(int i, int j) {
		final List<Polygon2D> holes2D = new ArrayList<>(holes.size());
		for (Polygon3D hole : holes)
			holes2D.add(hole.getPolygon2D(i, j));
		return new Polygon2DWithHoles(outer.getPolygon2D(i, j), holes2D);
	}
}
