/*
 * A circle with a fixed radius and a center that setCenter moves in place; getCenter returns that
 * same stored point, so later moves show through it.
 */
package cdr.geometry.primitives;

public class Circle2D {
	private final ArrayPoint2D center;
	private final float radius;

	public Circle2D(Point2D center, float radius) {
		this.center = new ArrayPoint2D(center);
		this.radius = radius;
	}

	/**
	 * Copies the point's coordinates.
	 */
	public void setCenter(Point2D center) {
		this.center.setCoordinates(center.x(), center.y());
	}

	public Point2D getCenter() {
		return center;
	}

	public float getRadius() {
		return radius;
	}
}
