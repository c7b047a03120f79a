/*
 * A vector with named x and y components beside indexed access.
 */
package cdr.geometry.primitives;

public interface Vector2D extends Vector {
	public float x();

	public float y();
}
