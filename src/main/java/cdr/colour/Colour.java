package cdr.colour;

/**
 * A colour with red, green, blue and alpha from 0 to 1.
 */
public interface Colour {
	public float getRed();

	public float getGreen();

	public float getBlue();

	public float getAlpha();
}
