package cdr.geometry.primitives;

public interface Plane3D {
	public Point3D pointInPlane();

	/**
	 * The unit normal.
	 */
	public Vector3D getNormal();

	/**
	 * The z of the plane above (x, y).
	 */
	public float calculateZ(float x, float y);

	/**
	 * The unsigned distance of a point from the plane; a 2D point lies at z 0.
	 */
	public float getDistance(Point point);
}
