package cdr.geometry.primitives;

public final class Entities {

	private Entities() {
	}

	public static Plane3D xyPlane(float z) {
		return new Plane3DImpl(new ArrayPoint3D(0, 0, z), new ArrayVector3D(0, 0, 1));
	}

	/**
	 * A read-only view of the point; it follows later changes of the point itself.
	 */
	public static Point2D unmodifiablePoint2D(final Point2D point) {
		return new AbstractPoint2D() {
			@Override
			public float x() {
				return point.x();
			}

			@Override
			public float y() {
				return point.y();
			}
		};
	}
}
