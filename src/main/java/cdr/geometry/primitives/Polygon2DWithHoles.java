/*
 * Pairs an outer polygon with its own list of the given hole polygons and acts as a planar region
 * on the z 0 plane. A point is inside when the outer contour contains it and no hole contains it,
 * except on that hole's boundary, so hole edges belong to the region.
 */
package cdr.geometry.primitives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An outer contour with inner contours (holes), on the xy plane at z 0 when used as a region.
 */
public class Polygon2DWithHoles implements PlanarRegion {
	private final Polygon2D outer;
	private final List<Polygon2D> holes;

	public Polygon2DWithHoles(Polygon2D outer, List<Polygon2D> holes) {
		this.outer = outer;
		this.holes = new ArrayList<>(holes);
	}

	public Polygon2D getOuterContour() {
		return outer;
	}

	public Iterable<Polygon2D> iterableInnerContours() {
		return Collections.unmodifiableList(holes);
	}

	public int getInnerContourCount() {
		return holes.size();
	}

	public Polygon3DWithHoles getPolygon3DWithHoles(Plane3D plane) {
		final List<Polygon3D> holes3D = new ArrayList<>(holes.size());
		for (Polygon2D hole : holes)
			holes3D.add(hole.getPolygon3D(plane));
		return new Polygon3DWithHoles(outer.getPolygon3D(plane), holes3D);
	}

	@Override
	public Point getAnchor() {
		// Throws when the outer contour has no vertices.
		return outer.getVertex(0);
	}

	/**
	 * Inside the outer contour and not strictly inside a hole.
	 */
	@Override
	public boolean isInside(Point point) {
		// Only x and y are read, so a 3D point is tested by where it lies above the xy plane.
		final float x = point.get(0), y = point.get(1);
		if (!outer.isInside(x, y))
			return false;
		for (Polygon2D hole : holes)
			if (hole.isInside(x, y) && !onBoundary(hole, x, y))
				return false;
		return true;
	}

	private static boolean onBoundary(Polygon2D polygon, float x, float y) {
		for (LineSegment2D edge : polygon.iterableEdges()) {
			final Point2D a = edge.getStartPoint(), b = edge.getEndPoint();
			// Collinearity is tested by comparing the two cross-product terms in double, and the
			// bounding box then limits the match to the segment itself.
			if (((double) b.x() - a.x()) * ((double) y - a.y()) == ((double) b.y() - a.y()) * ((double) x - a.x())
					&& Math.min(a.x(), b.x()) <= x && x <= Math.max(a.x(), b.x())
					&& Math.min(a.y(), b.y()) <= y && y <= Math.max(a.y(), b.y()))
				return true;
		}
		return false;
	}

	@Override
	public Plane3D getPlane3D() {
		// Each call builds a new plane object.
		return Entities.xyPlane(0);
	}
}
