/*
 * An immutable float vector of two components, with its Euclidean length recomputed on each call.
 */
package cdr.geometry.primitives;

public class ArrayVector2D implements Vector2D {
	private final float x, y;

	public ArrayVector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public int getDimension() {
		return 2;
	}

	@Override
	public float get(int i) {
		// Any index other than 0 or 1, negatives included, reads as 0.
		return i == 0 ? x : i == 1 ? y : 0;
	}

	@Override
	public float x() {
		return x;
	}

	@Override
	public float y() {
		return y;
	}

	@Override
	public float getMagnitude() {
		return (float) Math.sqrt(x * x + y * y);
	}
}
