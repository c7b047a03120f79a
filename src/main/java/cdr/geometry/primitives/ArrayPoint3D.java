/*
 * Stores a mutable 3D point in a three-element array, with value equality against any Point3D. It
 * implements Point3D directly rather than through a shared base class, so index access,
 * projection, distance and equality are all written out here.
 */
package cdr.geometry.primitives;

public class ArrayPoint3D implements Point3D {
	private final float[] coordinates = new float[3];

	public ArrayPoint3D() {
	}

	public ArrayPoint3D(float x, float y, float z) {
		setCoordinates(x, y, z);
	}

	public ArrayPoint3D(Point3D point) {
		this(point.x(), point.y(), point.z());
	}

	@Override
	public int getDimension() {
		return 3;
	}

	@Override
	public float get(int i) {
		// Indices 3 and up read as 0, while a negative index throws
		// ArrayIndexOutOfBoundsException.
		return i < 3 ? coordinates[i] : 0;
	}

	@Override
	public float x() {
		return coordinates[0];
	}

	@Override
	public float y() {
		return coordinates[1];
	}

	@Override
	public float z() {
		return coordinates[2];
	}

	@Override
	public Point2D getPoint2D(int i, int j) {
		return new ArrayPoint2D(get(i), get(j));
	}

	@Override
	public Point2D xy() {
		return getPoint2D(0, 1);
	}

	@Override
	public void setCoordinates(float x, float y, float z) {
		coordinates[0] = x;
		coordinates[1] = y;
		coordinates[2] = z;
	}

	@Override
	public float getSquareDistance(Point3D point) {
		final float dx = point.x() - x();
		final float dy = point.y() - y();
		final float dz = point.z() - z();
		return dx * dx + dy * dy + dz * dz;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Point3D))
			return false;
		final Point3D p = (Point3D) o;
		return p.x() == x() && p.y() == y() && p.z() == z();
	}

	@Override
	public int hashCode() {
		// Adding 0.0f turns -0.0 into 0.0, matching equals, which compares with == and so treats
		// the two zeros as equal.
		return (31 * Float.floatToIntBits(x() + 0.0f) + Float.floatToIntBits(y() + 0.0f)) * 31
				+ Float.floatToIntBits(z() + 0.0f);
	}

	@Override
	public String toString() {
		return "(" + x() + ", " + y() + ", " + z() + ")";
	}
}
