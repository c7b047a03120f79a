/*
 * Stores a mutable 2D point in a two-element array. setCoordinates changes it in place, which
 * GeometryMap uses to reuse a result point, and the no-argument constructor gives (0, 0).
 */
package cdr.geometry.primitives;

public class ArrayPoint2D extends AbstractPoint2D {
	private final float[] coordinates = new float[2];

	public ArrayPoint2D() {
	}

	public ArrayPoint2D(float x, float y) {
		setCoordinates(x, y);
	}

	public ArrayPoint2D(Point2D point) {
		this(point.x(), point.y());
	}

	@Override
	public float x() {
		return coordinates[0];
	}

	@Override
	public float y() {
		return coordinates[1];
	}

	public void setCoordinates(float x, float y) {
		coordinates[0] = x;
		coordinates[1] = y;
	}
}
