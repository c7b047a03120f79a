package cdr.geometry.primitives;

/**
 * A point of any dimension. Coordinates past the point's dimension read as 0.
 */
public interface Point {
	public int getDimension();

	public float get(int i);

	public Point2D getPoint2D(int i, int j);
}
