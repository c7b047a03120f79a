package cdr.geometry.primitives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A closed polygon in space: the last vertex joins the first.
 */
public class Polygon3D {
	private final List<Point3D> vertices;

	public Polygon3D(List<? extends Point3D> vertices) {
		this.vertices = new ArrayList<>(vertices);
	}

	public int vertexCount() {
		return vertices.size();
	}

	public Point3D getVertex(int i) {
		return vertices.get(i);
	}

	public Iterable<Point3D> iterableVertices() {
		return Collections.unmodifiableList(vertices);
	}

	public Polygon2D getPolygon2D(int i, int j) {
		final List<Point2D> points = new ArrayList<>(vertices.size());
		for (Point3D v : vertices)
			points.add(v.getPoint2D(i, j));
		return new Polygon2D(points);
	}

	/**
	 * The plane through the first vertex with the polygon's (Newell) normal, which faces the side
	 * from which the vertices run counter-clockwise.
	 */
	public Plane3D getPlane3D() {
		double nx = 0, ny = 0, nz = 0;
		for (int k = 0; k < vertices.size(); k++) {
			final Point3D a = vertices.get(k), b = vertices.get((k + 1) % vertices.size());
			nx += ((double) a.y() - b.y()) * ((double) a.z() + b.z());
			ny += ((double) a.z() - b.z()) * ((double) a.x() + b.x());
			nz += ((double) a.x() - b.x()) * ((double) a.y() + b.y());
		}
		return new Plane3DImpl(vertices.get(0), new ArrayVector3D((float) nx, (float) ny, (float) nz));
	}

	@Override
	public String toString() {
		return "Polygon3D " + vertices;
	}
}
