/*
 * Builds the test plans from flat coordinate arrays, where each consecutive pair of floats is one
 * x, y point. polygon and contour3D turn such an array into a 2D contour or into a contour lifted
 * to one height. polygon2D and polygon3D take the first array as the outer contour and any further
 * arrays as holes. twoFloors gives the L-shaped room at z 0 and the holed square at z 3 as
 * polygons. twoFloorMeshes gives the same floors as meshes, built by mesh so that faces share
 * their common vertices.
 */
package cdr.spatialAnalysis;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.mesh.datastructure.Mesh3D;
import cdr.mesh.datastructure.Vertex;
import cdr.mesh.datastructure.heMesh.HEMesh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plans the tests run on.
 */
public final class Plans {

	private Plans() {
	}

	/** The L-shaped room, its reflex corner at (4,4). */
	public static final float[] L_ROOM = { 0, 0, 10, 0, 10, 4, 4, 4, 4, 10, 0, 10 };
	/** A 6 by 6 square ... */
	public static final float[] SQUARE_6 = { 0, 0, 6, 0, 6, 6, 0, 6 };
	/** ... with a 2 by 2 hole, given clockwise. */
	public static final float[] HOLE_2 = { 2, 2, 2, 4, 4, 4, 4, 2 };

	/**
	 * The array must have an even length; {0, 0, 6, 0} gives the points (0,0) and (6,0).
	 */
	public static Polygon2D polygon(float... xy) {
		List<Point2D> points = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new ArrayPoint2D(xy[i], xy[i + 1]));
		return new Polygon2D(points);
	}

	/**
	 * Pairs the floats the same way and gives every point the one z, so the contour lies in a
	 * horizontal plane.
	 */
	public static Polygon3D contour3D(float z, float... xy) {
		List<Point3D> points = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new ArrayPoint3D(xy[i], xy[i + 1], z));
		return new Polygon3D(points);
	}

	/**
	 * With no hole arrays the inner list stays empty, as for L_ROOM alone.
	 */
	public static Polygon2DWithHoles polygon2D(float[] outer, float[]... holes) {
		List<Polygon2D> inner = new ArrayList<>();
		for (float[] hole : holes)
			inner.add(polygon(hole));
		return new Polygon2DWithHoles(polygon(outer), inner);
	}

	/**
	 * Each hole is lifted to the same z as the outer contour.
	 */
	public static Polygon3DWithHoles polygon3D(float z, float[] outer, float[]... holes) {
		List<Polygon3D> inner = new ArrayList<>();
		for (float[] hole : holes)
			inner.add(contour3D(z, hole));
		return new Polygon3DWithHoles(contour3D(z, outer), inner);
	}

	/** The L-shaped room at z 0 and the square with its hole at z 3. */
	public static List<Polygon3DWithHoles> twoFloors() {
		return Arrays.asList(polygon3D(0, L_ROOM), polygon3D(3, SQUARE_6, HOLE_2));
	}

	/** The same two floors as meshes of convex faces. */
	public static List<Mesh3D> twoFloorMeshes() {
		// The L-room is cut along the diagonal (0,0)-(4,4) into two quadrilaterals, and the square
		// is cut into four trapezoids, each between an outer edge and the facing hole edge.
		return Arrays.asList(mesh(0, new float[][] { { 0, 0, 10, 0, 10, 4, 4, 4 }, { 0, 0, 4, 4, 4, 10, 0, 10 } }),
				mesh(3, new float[][] { { 0, 0, 6, 0, 4, 2, 2, 2 }, { 6, 0, 6, 6, 4, 4, 4, 2 },
						{ 6, 6, 0, 6, 2, 4, 4, 4 }, { 0, 6, 0, 0, 2, 2, 2, 4 } }));
	}

	/**
	 * Vertices are keyed by their 2D position, so a corner used by several faces, such as (4,4) of
	 * the L-room, becomes one mesh vertex lifted to z. computeIfAbsent adds it to the mesh only
	 * the first time an equal point is met.
	 */
	private static Mesh3D mesh(float z, float[][] faces) {
		HEMesh.D3 mesh = new HEMesh.D3();
		Map<Point2D, Vertex> vertices = new HashMap<>();
		for (float[] face : faces) {
			List<Vertex> corners = new ArrayList<>();
			for (int i = 0; i < face.length; i += 2)
				corners.add(vertices.computeIfAbsent(p(face[i], face[i + 1]), q -> mesh.addVertex(q.getPoint3D(z))));
			// Corners are passed in array order, so each face keeps the winding of its float
			// array.
			mesh.addFace(corners);
		}
		return mesh;
	}

	public static Point3D p(float x, float y, float z) {
		return new ArrayPoint3D(x, y, z);
	}

	public static Point2D p(float x, float y) {
		return new ArrayPoint2D(x, y);
	}
}
