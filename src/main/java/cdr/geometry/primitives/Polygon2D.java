/*
 * Keeps the caller's vertex points in an ordered list and walks it as a ring, pairing each vertex
 * i with vertex (i + 1) mod size. Area and centroid come from one shoelace pass whose cross
 * products are summed in double. The inside test is an even-odd ray cast that checks first for a
 * point on an edge. Lifting to 3D asks the plane for each vertex's z.
 */
package cdr.geometry.primitives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A closed polygon: the last vertex joins the first.
 */
public class Polygon2D {
	private final List<Point2D> vertices;

	public Polygon2D() {
		vertices = new ArrayList<>();
	}

	public Polygon2D(List<? extends Point2D> vertices) {
		this.vertices = new ArrayList<>(vertices);
	}

	public void appendVertex(Point2D vertex) {
		vertices.add(vertex);
	}

	public void removeLastVertex() {
		vertices.remove(vertices.size() - 1);
	}

	public int vertexCount() {
		return vertices.size();
	}

	public Point2D getVertex(int i) {
		return vertices.get(i);
	}

	public Iterable<Point2D> iterableVertices() {
		return Collections.unmodifiableList(vertices);
	}

	/**
	 * One edge from each vertex to the next, the last one closing back to the first.
	 */
	public Iterable<LineSegment2D> iterableEdges() {
		final List<LineSegment2D> edges = new ArrayList<>(vertices.size());
		// Zero or one vertex makes no edges, while two vertices make two edges, A to B and B back
		// to A.
		if (vertices.size() > 1)
			for (int i = 0; i < vertices.size(); i++)
				edges.add(new LineSegment2D(vertices.get(i), vertices.get((i + 1) % vertices.size())));
		return edges;
	}

	/**
	 * Positive for counter-clockwise vertices.
	 */
	public float getSignedArea() {
		double sum = 0;
		for (int i = 0; i < vertices.size(); i++) {
			final Point2D a = vertices.get(i), b = vertices.get((i + 1) % vertices.size());
			// Widening to double keeps each float product exact. Example: the unit square (0,0),
			// (1,0), (1,1), (0,1) sums 0 + 1 + 1 + 0 = 2, giving area 1.
			sum += (double) a.x() * b.y() - (double) b.x() * a.y();
		}
		return (float) (sum / 2);
	}

	public float getArea() {
		return Math.abs(getSignedArea());
	}

	/**
	 * The area centroid. A null result yields a new point.
	 */
	public Point2D getCentroid(Point2D result) {
		double cx = 0, cy = 0, sum = 0;
		for (int i = 0; i < vertices.size(); i++) {
			final Point2D a = vertices.get(i), b = vertices.get((i + 1) % vertices.size());
			final double cross = (double) a.x() * b.y() - (double) b.x() * a.y();
			sum += cross;
			cx += (a.x() + b.x()) * cross;
			cy += (a.y() + b.y()) * cross;
		}
		// For the unit square, cx = cy = 3 and sum = 2, so the centroid is 3 / 6 = 0.5 on each
		// axis; an empty or zero-area polygon gives NaN or infinite coordinates here.
		final float x = (float) (cx / (3 * sum)), y = (float) (cy / (3 * sum));
		if (result instanceof ArrayPoint2D) {
			((ArrayPoint2D) result).setCoordinates(x, y);
			return result;
		}
		return new ArrayPoint2D(x, y);
	}

	/**
	 * Even-odd test; a point on an edge counts as inside.
	 */
	public boolean isInside(float x, float y) {
		boolean inside = false;
		// j trails i by one, starting at the last vertex, so each pass sees the edge from vertex j
		// to vertex i, the closing edge included.
		for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
			final Point2D a = vertices.get(i), b = vertices.get(j);
			final double cross = ((double) b.x() - a.x()) * ((double) y - a.y()) - ((double) b.y() - a.y()) * ((double) x - a.x());
			if (cross == 0 && Math.min(a.x(), b.x()) <= x && x <= Math.max(a.x(), b.x())
					&& Math.min(a.y(), b.y()) <= y && y <= Math.max(a.y(), b.y()))
				return true;
			// Requiring exactly one end above y counts a vertex at height y once, and it ensures
			// b.y differs from a.y before the division; the parity flips when the edge crosses
			// height y to the right of the point.
			if ((a.y() > y) != (b.y() > y) && x < (b.x() - a.x()) * (y - a.y()) / (b.y() - a.y()) + a.x())
				inside = !inside;
		}
		return inside;
	}

	public Polygon3D getPolygon3D(Plane3D plane) {
		final List<Point3D> points = new ArrayList<>(vertices.size());
		for (Point2D v : vertices)
			points.add(v.getPoint3D(plane));
		return new Polygon3D(points);
	}

	@Override
	public String toString() {
		return "Polygon2D " + vertices;
	}
}
