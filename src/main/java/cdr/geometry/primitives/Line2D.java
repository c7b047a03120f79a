package cdr.geometry.primitives;

/**
 * An unbounded line through two points, parameterised so that 0 gives the first point and 1 the
 * second.
 */
public class Line2D {
	private float x, y, dx, dy;

	public Line2D() {
	}

	public void set2Points(Point2D a, Point2D b) {
		x = a.x();
		y = a.y();
		dx = b.x() - a.x();
		dy = b.y() - a.y();
	}

	/**
	 * The point at parameter t. A null result yields a new point.
	 */
	public Point2D project(float t, Point2D result) {
		if (result instanceof ArrayPoint2D) {
			((ArrayPoint2D) result).setCoordinates(x + t * dx, y + t * dy);
			return result;
		}
		return new ArrayPoint2D(x + t * dx, y + t * dy);
	}
}
