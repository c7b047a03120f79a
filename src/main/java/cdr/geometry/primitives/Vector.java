/*
 * A vector of any dimension, read component by component, together with its length.
 */
package cdr.geometry.primitives;

public interface Vector {
	public int getDimension();

	public float get(int i);

	public float getMagnitude();
}
