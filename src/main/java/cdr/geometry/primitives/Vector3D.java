/*
 * A vector with named x, y and z components beside indexed access.
 */
package cdr.geometry.primitives;

public interface Vector3D extends Vector {
	public float x();

	public float y();

	public float z();
}
