package cdr.geometry.primitives;

public class Ray3D {
	private final Point3D origin;
	private final Vector3D direction;

	public Ray3D(Point3D origin, Vector3D direction) {
		this.origin = origin;
		this.direction = direction;
	}

	public Point3D getOrigin() {
		return origin;
	}

	public Vector3D getDirection() {
		return direction;
	}

	/**
	 * The parameter at which the ray meets the plane, or NaN where it runs parallel to it. The
	 * parameter may be negative (behind the origin).
	 */
	public float intersect(Plane3D plane) {
		final Vector3D n = plane.getNormal();
		final Point3D p = plane.pointInPlane();
		final float denominator = n.x() * direction.x() + n.y() * direction.y() + n.z() * direction.z();
		if (denominator == 0)
			return Float.NaN;
		return (n.x() * (p.x() - origin.x()) + n.y() * (p.y() - origin.y()) + n.z() * (p.z() - origin.z()))
				/ denominator;
	}

	public Point3D getPoint(float t) {
		return new ArrayPoint3D(origin.x() + t * direction.x(), origin.y() + t * direction.y(),
				origin.z() + t * direction.z());
	}
}
