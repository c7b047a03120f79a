/*
 * Gives Point2D implementations everything beyond x() and y(): index access, projection, lifting
 * to 3D, squared distance and value equality. equals accepts any Point with at least two
 * dimensions whose first two coordinates match with ==, so only x and y are compared.
 */
package cdr.geometry.primitives;

/**
 * Value equality, hashing and conversions shared by the Point2D implementations.
 */
public abstract class AbstractPoint2D implements Point2D {

	@Override
	public int getDimension() {
		return 2;
	}

	@Override
	public float get(int i) {
		if (i == 0)
			return x();
		if (i == 1)
			return y();
		// Any index other than 0 or 1 reads as 0, so getPoint2D(0, 2) gives (x, 0).
		return 0;
	}

	@Override
	public Point2D getPoint2D(int i, int j) {
		return new ArrayPoint2D(get(i), get(j));
	}

	@Override
	public Point3D getPoint3D(float z) {
		return new ArrayPoint3D(x(), y(), z);
	}

	@Override
	public Point3D getPoint3D(Plane3D plane) {
		return getPoint3D(plane.calculateZ(x(), y()));
	}

	@Override
	public float getSquareDistance(Point2D point) {
		final float dx = point.x() - x();
		final float dy = point.y() - y();
		return dx * dx + dy * dy;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Point))
			return false;
		final Point p = (Point) o;
		return p.getDimension() >= 2 && p.get(0) == x() && p.get(1) == y();
	}

	@Override
	public int hashCode() {
		// + 0.0f folds -0.0 into 0.0, as == does
		return 31 * Float.floatToIntBits(x() + 0.0f) + Float.floatToIntBits(y() + 0.0f);
	}

	@Override
	public String toString() {
		return "(" + x() + ", " + y() + ")";
	}
}
