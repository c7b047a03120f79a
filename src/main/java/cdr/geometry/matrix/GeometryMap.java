package cdr.geometry.matrix;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.ArrayVector2D;
import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Vector2D;
import cdr.geometry.primitives.Vector3D;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps model coordinates to drawing coordinates: a model point (x, y, z) goes to
 * (scale * x + translateX, -scale * y + translateY). y is flipped, as drawing (SVG) y runs down,
 * and z is dropped.
 */
public class GeometryMap {
	private final float scale, translateX, translateY;

	public GeometryMap(float scale, float translateX, float translateY) {
		this.scale = scale;
		this.translateX = translateX;
		this.translateY = translateY;
	}

	/**
	 * The drawing point of a model point, set into result if it is an ArrayPoint2D, else new.
	 */
	public Point2D transform(Point3D point, Point2D result) {
		final float x = scale * point.x() + translateX, y = -scale * point.y() + translateY;
		if (result instanceof ArrayPoint2D) {
			((ArrayPoint2D) result).setCoordinates(x, y);
			return result;
		}
		return new ArrayPoint2D(x, y);
	}

	/**
	 * The drawing vector of a model vector: scaled, y flipped, not translated. Vectors are
	 * immutable, so the result is always new; the argument is taken for the usual form.
	 */
	public Vector2D transform(Vector3D vector, Vector2D result) {
		return new ArrayVector2D(scale * vector.x(), -scale * vector.y());
	}

	public LineSegment2D transform(LineSegment3D lineSegment) {
		return new LineSegment2D(transform(lineSegment.getStartPoint(), null), transform(lineSegment.getEndPoint(), null));
	}

	public Polygon2D transform(Polygon3D polygon) {
		final List<Point2D> points = new ArrayList<>(polygon.vertexCount());
		for (Point3D v : polygon.iterableVertices())
			points.add(transform(v, null));
		return new Polygon2D(points);
	}
}
