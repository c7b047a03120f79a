package cdr.geometry.primitives;

/**
 * A point in space. Point3Ds compare by value.
 */
public interface Point3D extends Point {
	public float x();

	public float y();

	public float z();

	/**
	 * The same as getPoint2D(0, 1).
	 */
	public Point2D xy();

	public void setCoordinates(float x, float y, float z);

	public float getSquareDistance(Point3D point);
}
