package cdr.geometry.primitives;

/**
 * A point in the plane. Points compare by value: any Point2D, and any Point of more dimensions,
 * with the same x and y is equal to it.
 */
public interface Point2D extends Point {
	public float x();

	public float y();

	public Point3D getPoint3D(float z);

	/**
	 * Gives the same z as getPoint3D(plane.calculateZ(x(), y())).
	 */
	public Point3D getPoint3D(Plane3D plane);

	public float getSquareDistance(Point2D point);
}
