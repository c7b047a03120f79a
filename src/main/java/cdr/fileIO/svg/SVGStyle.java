package cdr.fileIO.svg;

import java.math.BigDecimal;

/**
 * The presentation of an SVG element, written as its style attribute. A property that was never
 * set is left out, so the element takes it from its parent.
 */
public class SVGStyle {
	private int[] fillColour, strokeColour;
	private Boolean fillEnabled, strokeEnabled;
	private Float strokeWidth, opacity;

	public SVGStyle() {
	}

	/** Sets the fill colour, each channel 0 to 255. */
	public void setFillColour(int r, int g, int b) {
		fillColour = new int[] { r, g, b };
	}

	/** False gives "fill:none". */
	public void setFillEnabled(boolean enabled) {
		fillEnabled = enabled;
	}

	/** Sets the stroke colour, each channel 0 to 255. */
	public void setStrokeColour(int r, int g, int b) {
		strokeColour = new int[] { r, g, b };
	}

	/** False gives "stroke:none". */
	public void setStrokeEnabled(boolean enabled) {
		strokeEnabled = enabled;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	/** The opacity of the whole element, 0 to 1. */
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/**
	 * The CSS declarations, e.g. "fill:none;stroke:rgb(0,0,0);stroke-width:0.25;opacity:0.3".
	 */
	public String getCSS() {
		final StringBuilder sb = new StringBuilder();
		if (Boolean.FALSE.equals(fillEnabled))
			append(sb, "fill", "none");
		else if (fillColour != null)
			append(sb, "fill", rgb(fillColour));
		if (Boolean.FALSE.equals(strokeEnabled))
			append(sb, "stroke", "none");
		else {
			if (strokeColour != null)
				append(sb, "stroke", rgb(strokeColour));
			if (strokeWidth != null)
				append(sb, "stroke-width", number(strokeWidth));
		}
		if (opacity != null)
			append(sb, "opacity", number(opacity));
		return sb.toString();
	}

	private static void append(StringBuilder sb, String property, String value) {
		if (sb.length() > 0)
			sb.append(';');
		sb.append(property).append(':').append(value);
	}

	private static String rgb(int[] c) {
		return "rgb(" + clamp(c[0]) + "," + clamp(c[1]) + "," + clamp(c[2]) + ")";
	}

	private static int clamp(int channel) {
		return Math.max(0, Math.min(255, channel));
	}

	/** The shortest decimal of the float, without exponent or trailing zeros. */
	static String number(float f) {
		if (!Float.isFinite(f))
			return "0";
		return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
	}
}
