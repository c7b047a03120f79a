/*
 * An immutable float vector of three components, whose Euclidean length is recomputed from them on
 * each getMagnitude call.
 */
package cdr.geometry.primitives;

public class ArrayVector3D implements Vector3D {
	private final float x, y, z;

	public ArrayVector3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public int getDimension() {
		return 3;
	}

	@Override
	public float get(int i) {
		// Indexes outside 0 to 2, negatives included, read as 0, the same rule the two-component
		// vector uses.
		return i == 0 ? x : i == 1 ? y : i == 2 ? z : 0;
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
	public float z() {
		return z;
	}

	@Override
	public float getMagnitude() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
}
