/*
 * Pairs a string with the point in space where it is placed, holding both exactly as given.
 */
package cdr.geometry.primitives;

public class Text3D {
	private final Point3D position;
	private final String string;

	public Text3D(Point3D position, String string) {
		this.position = position;
		this.string = string;
	}

	public Point3D getPosition() {
		return position;
	}

	public String getString() {
		return string;
	}
}
