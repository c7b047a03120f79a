package cdr.fileIO.dxf2;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Polygon3DWithHoles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns loose contours, as read from a DXF drawing, into polygons with holes.
 * <p>
 * A contour holds another when every vertex and every edge midpoint of the other lies inside it or
 * on its boundary and its area is strictly larger; in 3D the two must also lie in one plane (within
 * a small tolerance). A contour held by an even number of others is an outer contour; one held by
 * an odd number is a hole of the smallest outer contour that holds it. The result lists the outer
 * contours in input order, each with its holes in input order. Contours with fewer than three
 * vertices are dropped. Windings are kept as given.
 */
public class DXFPolygonModelImporter {

	/** Normals closer than this to parallel (1 - |cos|) are taken as parallel. */
	private static final double NORMAL_TOLERANCE = 1e-4;
	/** The plane distance tolerance, relative to the size of the coordinates (at least 1). */
	private static final double DISTANCE_TOLERANCE = 1e-4;

	public DXFPolygonModelImporter() {
	}

	/**
	 * Adds the polygons with holes formed by the contours to result (a new list if null) and returns
	 * it.
	 */
	public Collection<Polygon2DWithHoles> importPolygons2DWithHoles(Collection<Polygon2D> contours,
			Collection<Polygon2DWithHoles> result) {
		if (result == null)
			result = new ArrayList<>();
		final List<Polygon2D> polygons = new ArrayList<>();
		for (Polygon2D contour : contours)
			if (contour.vertexCount() >= 3)
				polygons.add(contour);
		final int n = polygons.size();
		final float[] areas = new float[n];
		for (int i = 0; i < n; i++)
			areas[i] = polygons.get(i).getArea();
		final boolean[][] holds = new boolean[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				holds[j][i] = i != j && areas[j] > areas[i] && holds(polygons.get(j), polygons.get(i));
		final int[] owner = nest(holds, areas);
		for (int i = 0; i < n; i++) {
			if (owner[i] != -1)
				continue;
			final List<Polygon2D> holes = new ArrayList<>();
			for (int k = 0; k < n; k++)
				if (owner[k] == i)
					holes.add(polygons.get(k));
			result.add(new Polygon2DWithHoles(polygons.get(i), holes));
		}
		return result;
	}

	/**
	 * Adds the polygons with holes formed by the contours to result (a new list if null) and returns
	 * it. Only contours in one plane nest.
	 */
	public List<Polygon3DWithHoles> importPolygons3DWithHoles(Collection<Polygon3D> contours,
			List<Polygon3DWithHoles> result) {
		if (result == null)
			result = new ArrayList<>();
		final List<Polygon3D> polygons = new ArrayList<>();
		for (Polygon3D contour : contours)
			if (contour.vertexCount() >= 3)
				polygons.add(contour);
		final int n = polygons.size();
		final double[][] normals = new double[n][];
		final Polygon2D[] projections = new Polygon2D[n];
		final float[] areas = new float[n];
		for (int i = 0; i < n; i++) {
			normals[i] = newellNormal(polygons.get(i));
			projections[i] = project(polygons.get(i), normals[i]);
			// the projected area divided by the cosine to the projection plane is the true area
			areas[i] = normals[i] == null ? 0 : (float) (projections[i].getArea() / maxAbs(normals[i]));
		}
		final boolean[][] holds = new boolean[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				holds[j][i] = i != j && normals[i] != null && normals[j] != null && areas[j] > areas[i]
						&& coplanar(polygons.get(j), normals[j], polygons.get(i), normals[i])
						&& holds(projections[j], project(polygons.get(i), normals[j]));
		final int[] owner = nest(holds, areas);
		for (int i = 0; i < n; i++) {
			if (owner[i] != -1)
				continue;
			final List<Polygon3D> holes = new ArrayList<>();
			for (int k = 0; k < n; k++)
				if (owner[k] == i)
					holes.add(polygons.get(k));
			result.add(new Polygon3DWithHoles(polygons.get(i), holes));
		}
		return result;
	}

	/**
	 * For each contour, -1 if it is an outer contour, else the index of the outer contour it is a
	 * hole of. holds[j][i] tells whether contour j holds contour i.
	 */
	private static int[] nest(boolean[][] holds, float[] areas) {
		final int n = areas.length;
		final int[] depth = new int[n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				if (holds[j][i])
					depth[i]++;
		final int[] owner = new int[n];
		for (int i = 0; i < n; i++) {
			owner[i] = -1;
			if (depth[i] % 2 == 0)
				continue;
			for (int j = 0; j < n; j++)
				if (holds[j][i] && depth[j] % 2 == 0 && (owner[i] == -1 || areas[j] < areas[owner[i]]))
					owner[i] = j;
		}
		return owner;
	}

	/**
	 * True if every vertex and edge midpoint of inner lies inside outer or on its boundary.
	 */
	private static boolean holds(Polygon2D outer, Polygon2D inner) {
		final int n = inner.vertexCount();
		for (int k = 0; k < n; k++) {
			final Point2D a = inner.getVertex(k), b = inner.getVertex((k + 1) % n);
			if (!outer.isInside(a.x(), a.y()) || !outer.isInside((a.x() + b.x()) / 2, (a.y() + b.y()) / 2))
				return false;
		}
		return true;
	}

	/**
	 * The Newell normal of the contour, of unit length, or null for a contour with no area.
	 */
	private static double[] newellNormal(Polygon3D polygon) {
		double nx = 0, ny = 0, nz = 0;
		final int n = polygon.vertexCount();
		for (int k = 0; k < n; k++) {
			final Point3D a = polygon.getVertex(k), b = polygon.getVertex((k + 1) % n);
			nx += ((double) a.y() - b.y()) * ((double) a.z() + b.z());
			ny += ((double) a.z() - b.z()) * ((double) a.x() + b.x());
			nz += ((double) a.x() - b.x()) * ((double) a.y() + b.y());
		}
		final double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (length == 0 || Double.isNaN(length))
			return null;
		return new double[] { nx / length, ny / length, nz / length };
	}

	/**
	 * True if the normals are parallel and every vertex of b lies on the plane of a, within a
	 * tolerance that grows with the size of the coordinates.
	 */
	private static boolean coplanar(Polygon3D a, double[] na, Polygon3D b, double[] nb) {
		final double cos = Math.abs(na[0] * nb[0] + na[1] * nb[1] + na[2] * nb[2]);
		if (1 - cos > NORMAL_TOLERANCE)
			return false;
		double size = 1;
		for (Polygon3D polygon : new Polygon3D[] { a, b })
			for (Point3D v : polygon.iterableVertices())
				size = Math.max(size, Math.max(Math.abs(v.x()), Math.max(Math.abs(v.y()), Math.abs(v.z()))));
		final double tolerance = DISTANCE_TOLERANCE * size;
		final Point3D origin = a.getVertex(0);
		for (Point3D v : b.iterableVertices()) {
			final double d = ((double) v.x() - origin.x()) * na[0] + ((double) v.y() - origin.y()) * na[1]
					+ ((double) v.z() - origin.z()) * na[2];
			if (Math.abs(d) > tolerance)
				return false;
		}
		return true;
	}

	private static double maxAbs(double[] v) {
		return Math.max(Math.abs(v[0]), Math.max(Math.abs(v[1]), Math.abs(v[2])));
	}

	/**
	 * The contour projected on the coordinate plane that the normal is most nearly perpendicular to:
	 * xy for a level contour.
	 */
	private static Polygon2D project(Polygon3D polygon, double[] normal) {
		int i = 0, j = 1;
		if (normal != null) {
			final double ax = Math.abs(normal[0]), ay = Math.abs(normal[1]), az = Math.abs(normal[2]);
			if (ax > ay && ax > az) {
				i = 1;
				j = 2;
			} else if (ay > az) {
				i = 0;
				j = 2;
			}
		}
		final List<Point2D> points = new ArrayList<>(polygon.vertexCount());
		for (Point3D v : polygon.iterableVertices())
			points.add(new ArrayPoint2D(v.get(i), v.get(j)));
		return new Polygon2D(points);
	}
}
