package cdr.geometry.primitives;

import java.util.Arrays;

/**
 * An axis-aligned rectangle from its lower left corner, width and height.
 */
public class Rectangle2D {
	private final float x, y, width, height;

	public Rectangle2D(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The four corners, counter-clockwise from the lower left one.
	 */
	public Iterable<Point2D> iterableVertices() {
		return Arrays.asList(new ArrayPoint2D(x, y), new ArrayPoint2D(x + width, y),
				new ArrayPoint2D(x + width, y + height), new ArrayPoint2D(x, y + height));
	}
}
