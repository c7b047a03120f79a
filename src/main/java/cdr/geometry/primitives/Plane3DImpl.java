/*
 * A plane stored as one point and a unit normal, made by dividing the given normal by its length,
 * so a zero normal gives NaN components. calculateZ and getDistance both evaluate the plane
 * equation against that stored point.
 */
package cdr.geometry.primitives;

public class Plane3DImpl implements Plane3D {
	private final Point3D point;
	private final Vector3D normal;

	public Plane3DImpl(Point3D point, Vector3D normal) {
		this.point = new ArrayPoint3D(point);
		final float m = normal.getMagnitude();
		this.normal = new ArrayVector3D(normal.x() / m, normal.y() / m, normal.z() / m);
	}

	@Override
	public Point3D pointInPlane() {
		return point;
	}

	@Override
	public Vector3D getNormal() {
		return normal;
	}

	@Override
	public float calculateZ(float x, float y) {
		// n . (p - point) = 0 solved for z
		if (normal.x() == 0 && normal.y() == 0)
			return point.z();
		// Example: normal (0, 0.6, 0.8) through the origin gives z = −(0.6 · 4) / 0.8 = −3 at y 4.
		return point.z() - (normal.x() * (x - point.x()) + normal.y() * (y - point.y())) / normal.z();
	}

	@Override
	public float getDistance(Point p) {
		return Math.abs(normal.x() * (p.get(0) - point.x()) + normal.y() * (p.get(1) - point.y())
				+ normal.z() * (p.get(2) - point.z()));
	}

	@Override
	public String toString() {
		return "Plane3D { " + point + ", normal (" + normal.x() + ", " + normal.y() + ", " + normal.z() + ") }";
	}
}
