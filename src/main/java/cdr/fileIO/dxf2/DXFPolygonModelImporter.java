package cdr.fileIO.dxf2;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Polygon3DWithHoles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiPredicate;

/**
 * Turns loose contours, as read from a DXF drawing, into polygons with holes.
 * <p>
 * A contour holds another when it is larger and every vertex and edge midpoint of the other lies
 * inside it or on its boundary, seen from above; in 3D the other must also lie in its plane. A
 * contour held by none, or whose smallest holder is a hole, is an outer contour; any other is a hole
 * of its smallest holder. The result lists the outer contours in input order, each with its holes
 * in input order. Contours with fewer than three vertices are dropped; windings are kept.
 */
public class DXFPolygonModelImporter {

	/** How far a hole's vertices may lie off the plane of its outer contour. */
	private static final float PLANE_TOLERANCE = 1e-3f;

	public DXFPolygonModelImporter() {
	}

	/**
	 * Adds the polygons with holes formed by the contours to result (a new list if null) and returns it.
	 */
	public Collection<Polygon2DWithHoles> importPolygons2DWithHoles(Collection<Polygon2D> contours,
			Collection<Polygon2DWithHoles> result) {
		if (result == null)
			result = new ArrayList<>();
		final List<Polygon2D> polygons = new ArrayList<>();
		for (Polygon2D contour : contours)
			if (contour.vertexCount() >= 3)
				polygons.add(contour);
		final int[] owner = owners(polygons, (outer, inner) -> true);
		for (int i = 0; i < owner.length; i++)
			if (owner[i] == -1) {
				final List<Polygon2D> holes = new ArrayList<>();
				for (int k = 0; k < owner.length; k++)
					if (owner[k] == i)
						holes.add(polygons.get(k));
				result.add(new Polygon2DWithHoles(polygons.get(i), holes));
			}
		return result;
	}

	/**
	 * Adds the polygons with holes formed by the contours to result (a new list if null) and returns it.
	 */
	public List<Polygon3DWithHoles> importPolygons3DWithHoles(Collection<Polygon3D> contours,
			List<Polygon3DWithHoles> result) {
		if (result == null)
			result = new ArrayList<>();
		final List<Polygon3D> polygons = new ArrayList<>();
		final List<Polygon2D> projections = new ArrayList<>();
		for (Polygon3D contour : contours)
			if (contour.vertexCount() >= 3) {
				polygons.add(contour);
				projections.add(contour.getPolygon2D(0, 1));
			}
		final int[] owner = owners(projections, (outer, inner) -> {
			for (Point3D v : polygons.get(inner).iterableVertices())
				if (!(polygons.get(outer).getPlane3D().getDistance(v) <= PLANE_TOLERANCE))
					return false;
			return true;
		});
		for (int i = 0; i < owner.length; i++)
			if (owner[i] == -1) {
				final List<Polygon3D> holes = new ArrayList<>();
				for (int k = 0; k < owner.length; k++)
					if (owner[k] == i)
						holes.add(polygons.get(k));
				result.add(new Polygon3DWithHoles(polygons.get(i), holes));
			}
		return result;
	}

	/**
	 * For each contour, -1 if it is an outer contour, else the index of the outer contour it is a
	 * hole of. Contours are taken largest first, so a contour's holders are placed before it.
	 */
	private static int[] owners(List<Polygon2D> polygons, BiPredicate<Integer, Integer> samePlane) {
		final int n = polygons.size();
		final List<Integer> order = new ArrayList<>();
		for (int i = 0; i < n; i++)
			order.add(i);
		order.sort((a, b) -> Float.compare(polygons.get(b).getArea(), polygons.get(a).getArea()));
		final int[] owner = new int[n];
		for (int a : order) {
			int holder = -1; // the smallest holder so far
			for (int b : order) {
				if (b == a)
					break;
				if (polygons.get(b).getArea() > polygons.get(a).getArea() && samePlane.test(b, a)
						&& holds(polygons.get(b), polygons.get(a)))
					holder = b;
			}
			owner[a] = holder != -1 && owner[holder] == -1 ? holder : -1;
		}
		return owner;
	}

	/** True if every vertex and edge midpoint of inner lies inside outer or on its boundary. */
	private static boolean holds(Polygon2D outer, Polygon2D inner) {
		final int n = inner.vertexCount();
		for (int k = 0; k < n; k++) {
			final Point2D a = inner.getVertex(k), b = inner.getVertex((k + 1) % n);
			if (!outer.isInside(a.x(), a.y()) || !outer.isInside((a.x() + b.x()) / 2, (a.y() + b.y()) / 2))
				return false;
		}
		return true;
	}
}
