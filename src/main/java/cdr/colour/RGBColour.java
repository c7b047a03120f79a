/*
 * Holds an immutable colour whose four channels are stored as given, with no clamping to 0 to 1.
 * The three-channel constructor sets alpha to 1, fully opaque, and each named factory returns a
 * new instance on every call.
 */
package cdr.colour;

public class RGBColour implements Colour {
	private final float red, green, blue, alpha;

	public RGBColour(float red, float green, float blue) {
		this(red, green, blue, 1);
	}

	public RGBColour(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public static RGBColour BLACK() {
		return new RGBColour(0, 0, 0);
	}

	public static RGBColour WHITE() {
		return new RGBColour(1, 1, 1);
	}

	public static RGBColour RED() {
		return new RGBColour(1, 0, 0);
	}

	public static RGBColour GREEN() {
		return new RGBColour(0, 1, 0);
	}

	@Override
	public float getRed() {
		return red;
	}

	@Override
	public float getGreen() {
		return green;
	}

	@Override
	public float getBlue() {
		return blue;
	}

	@Override
	public float getAlpha() {
		return alpha;
	}

	@Override
	public String toString() {
		return "RGBColour(" + red + ", " + green + ", " + blue + ", " + alpha + ")";
	}
}
