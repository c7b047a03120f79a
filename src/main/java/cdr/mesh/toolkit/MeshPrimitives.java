package cdr.mesh.toolkit;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.mesh.datastructure.Vertex;
import cdr.mesh.datastructure.heMesh.HEMesh;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.triangulate.polygon.ConstrainedDelaunayTriangulator;
import org.locationtech.jts.triangulate.tri.Tri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds meshes of polygons. Every face made is convex (or a triangle) and winds
 * counter-clockwise, whatever the winding of the input contours; every input vertex becomes one
 * mesh vertex (equal coordinates share it), including a vertex between two collinear edges.
 */
public class MeshPrimitives {
	private final GeometryFactory factory = new GeometryFactory();

	public MeshPrimitives() {
	}

	/**
	 * Adds a mesh of convex faces covering the polygon with holes to result (a new mesh for null).
	 */
	public HEMesh.D2 createPolygon(Polygon2DWithHoles polygon, HEMesh.D2 result) {
		final List<List<Point2D>> contours = new ArrayList<>(1 + polygon.getInnerContourCount());
		contours.add(clean(polygon.getOuterContour()));
		for (Polygon2D hole : polygon.iterableInnerContours())
			contours.add(clean(hole));
		return create(contours, true, result);
	}

	/**
	 * Adds a mesh covering the polygon to result (a new mesh for null): of convex faces when
	 * convexFaces is true, of triangles otherwise.
	 */
	public HEMesh.D2 createPolygon(Polygon2D polygon, boolean convexFaces, HEMesh.D2 result) {
		final List<List<Point2D>> contours = new ArrayList<>(1);
		contours.add(clean(polygon));
		return create(contours, convexFaces, result);
	}

	/**
	 * The vertices of the contour without consecutive duplicates and without a closing duplicate.
	 */
	private static List<Point2D> clean(Polygon2D contour) {
		final List<Point2D> points = new ArrayList<>(contour.vertexCount());
		for (Point2D p : contour.iterableVertices())
			if (points.isEmpty() || !same(points.get(points.size() - 1), p))
				points.add(p);
		while (points.size() > 1 && same(points.get(points.size() - 1), points.get(0)))
			points.remove(points.size() - 1);
		return points;
	}

	private static boolean same(Point2D a, Point2D b) {
		return a.x() == b.x() && a.y() == b.y();
	}

	/**
	 * Triangulates the contours (the first the outer one, the rest holes), merges the triangles
	 * into convex faces when asked and adds the lot to result.
	 */
	private HEMesh.D2 create(List<List<Point2D>> contours, boolean convexFaces, HEMesh.D2 result) {
		if (result == null)
			result = new HEMesh.D2();

		// Every input vertex, once per coordinates, in contour order
		final List<Point2D> points = new ArrayList<>();
		final Map<Key, Integer> indices = new HashMap<>();
		for (List<Point2D> contour : contours)
			for (Point2D p : contour)
				indexOf(new Key(p.x(), p.y()), points, indices);

		final List<int[]> triangles = triangulate(contours, points, indices);
		final List<List<Integer>> faces = convexFaces ? merge(triangles, points) : asLists(triangles);

		final List<Vertex> vertices = new ArrayList<>(points.size());
		for (Point2D p : points)
			vertices.add(result.addVertex(p));
		for (List<Integer> face : faces) {
			final List<Vertex> fvs = new ArrayList<>(face.size());
			for (int i : face)
				fvs.add(vertices.get(i));
			result.addFace(fvs);
		}
		return result;
	}

	/**
	 * The index of the vertex at the coordinates, adding one when there is none yet (which only a
	 * triangulator that moved a coordinate would need).
	 */
	private static int indexOf(Key key, List<Point2D> points, Map<Key, Integer> indices) {
		Integer index = indices.get(key);
		if (index == null) {
			index = points.size();
			points.add(new ArrayPoint2D((float) key.x, (float) key.y));
			indices.put(key, index);
		}
		return index;
	}

	/**
	 * Counter-clockwise triangles of vertex indices covering the outer contour less the holes. A
	 * contour of no area (fewer than three vertices, or all collinear) gives no triangles as an
	 * outer contour and is left out as a hole.
	 */
	private List<int[]> triangulate(List<List<Point2D>> contours, List<Point2D> points, Map<Key, Integer> indices) {
		final List<int[]> triangles = new ArrayList<>();
		final List<Point2D> outer = contours.get(0);
		if (!hasArea(outer))
			return triangles;
		final List<LinearRing> holes = new ArrayList<>(contours.size() - 1);
		for (List<Point2D> hole : contours.subList(1, contours.size()))
			if (hasArea(hole))
				holes.add(ring(hole));
		final Polygon polygon = factory.createPolygon(ring(outer), holes.toArray(new LinearRing[0]));
		// A contour that runs out and back along a line (a spike of no width, as an isovist has
		// along a line of corners through its viewpoint) is no valid polygon, and the triangulator
		// fails on it: such a polygon is fixed first, which loses no area.
		final Geometry valid = polygon.isValid() ? polygon : GeometryFixer.fix(polygon);

		for (Tri tri : new ConstrainedDelaunayTriangulator(valid).getTriangles()) {
			final int[] t = new int[3];
			for (int k = 0; k < 3; k++) {
				final Coordinate c = tri.getCoordinate(k);
				t[k] = indexOf(new Key(c.x, c.y), points, indices);
			}
			// A triangle through the same vertex twice has no area and no edge of its own
			if (t[0] == t[1] || t[1] == t[2] || t[2] == t[0])
				continue;
			if (cross(points.get(t[0]), points.get(t[1]), points.get(t[2])) < 0) {
				final int swap = t[1];
				t[1] = t[2];
				t[2] = swap;
			}
			triangles.add(t);
		}
		return triangles;
	}

	private static boolean hasArea(List<Point2D> contour) {
		return contour.size() >= 3 && new Polygon2D(contour).getSignedArea() != 0;
	}

	/**
	 * A closed ring of the contour, its float coordinates taken exactly as doubles.
	 */
	private LinearRing ring(List<Point2D> contour) {
		final Coordinate[] coordinates = new Coordinate[contour.size() + 1];
		for (int i = 0; i < contour.size(); i++)
			coordinates[i] = new Coordinate(contour.get(i).x(), contour.get(i).y());
		coordinates[contour.size()] = new Coordinate(coordinates[0]);
		return factory.createLinearRing(coordinates);
	}

	private static List<List<Integer>> asLists(List<int[]> triangles) {
		final List<List<Integer>> faces = new ArrayList<>(triangles.size());
		for (int[] t : triangles)
			faces.add(List.of(t[0], t[1], t[2]));
		return faces;
	}

	/**
	 * Hertel-Mehlhorn: removes each interior edge, in turn, whose two faces make a convex union
	 * (collinear corners count as convex). Merging only widens angles, so one pass is enough.
	 */
	private static List<List<Integer>> merge(List<int[]> triangles, List<Point2D> points) {
		final List<MergeFace> faces = new ArrayList<>(triangles.size());
		final Map<Long, MergeFace> owners = new HashMap<>();
		for (int[] t : triangles) {
			final MergeFace face = new MergeFace(t);
			faces.add(face);
			for (int k = 0; k < 3; k++)
				owners.put(key(t[k], t[(k + 1) % 3]), face);
		}
		for (int[] t : triangles) {
			for (int k = 0; k < 3; k++) {
				final int a = t[k], b = t[(k + 1) % 3];
				final MergeFace p = owners.get(key(a, b)), q = owners.get(key(b, a));
				if (p == null || q == null || p == q)
					continue;
				final List<Integer> merged = union(p.vertices, q.vertices, a, b, points);
				if (merged == null)
					continue;
				owners.remove(key(a, b));
				owners.remove(key(b, a));
				p.vertices = merged;
				q.vertices = null;
				for (int i = 0; i < merged.size(); i++)
					owners.put(key(merged.get(i), merged.get((i + 1) % merged.size())), p);
			}
		}
		final List<List<Integer>> result = new ArrayList<>();
		for (MergeFace face : faces)
			if (face.vertices != null)
				result.add(face.vertices);
		return result;
	}

	/**
	 * The union of face p (holding edge a to b) and face q (holding edge b to a) when it is a
	 * convex polygon through no vertex twice, null otherwise.
	 */
	private static List<Integer> union(List<Integer> p, List<Integer> q, int a, int b, List<Point2D> points) {
		for (int v : q)
			if (v != a && v != b && p.contains(v))
				return null;
		final int np = p.size(), nq = q.size();
		final int ia = p.indexOf(a), jb = q.indexOf(b);
		// At a: from p's vertex before a on to q's vertex after a; at b: from q's vertex before b
		// on to p's vertex after b.
		final Point2D aPrev = points.get(p.get((ia + np - 1) % np)), aNext = points.get(q.get((jb + 2) % nq));
		final Point2D bPrev = points.get(q.get((jb + nq - 1) % nq)), bNext = points.get(p.get((ia + 2) % np));
		if (cross(aPrev, points.get(a), aNext) < 0 || cross(bPrev, points.get(b), bNext) < 0)
			return null;
		final List<Integer> merged = new ArrayList<>(np + nq - 2);
		for (int i = 0; i < np; i++)
			merged.add(p.get((ia + 1 + i) % np)); // b ... a along p
		for (int j = 2; j < nq; j++)
			merged.add(q.get((jb + j) % nq)); // after a up to before b along q
		return Collections.unmodifiableList(merged);
	}

	/**
	 * Twice the signed area of triangle a, b, c: positive for a left turn at b.
	 */
	private static double cross(Point2D a, Point2D b, Point2D c) {
		return ((double) b.x() - a.x()) * ((double) c.y() - a.y()) - ((double) b.y() - a.y()) * ((double) c.x() - a.x());
	}

	private static long key(int a, int b) {
		return ((long) a << 32) | (b & 0xffffffffL);
	}

	private static final class MergeFace {
		/** Counter-clockwise vertex indices; null once merged into another face. */
		private List<Integer> vertices;

		private MergeFace(int[] triangle) {
			vertices = List.of(triangle[0], triangle[1], triangle[2]);
		}
	}

	/**
	 * Coordinates as a map key; -0.0 is folded into 0.0.
	 */
	private static final class Key {
		private final double x, y;

		private Key(double x, double y) {
			this.x = x + 0.0;
			this.y = y + 0.0;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Key && ((Key) o).x == x && ((Key) o).y == y;
		}

		@Override
		public int hashCode() {
			return 31 * Double.hashCode(x) + Double.hashCode(y);
		}
	}
}
