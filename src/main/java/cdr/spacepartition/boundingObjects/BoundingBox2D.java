package cdr.spacepartition.boundingObjects;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Rectangle2D;

import java.util.Collection;

/**
 * An axis-aligned box that grows to hold what is added; a new box is empty.
 */
public class BoundingBox2D {
	private float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
	private float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;

	public void add(Point2D point) {
		minX = Math.min(minX, point.x());
		minY = Math.min(minY, point.y());
		maxX = Math.max(maxX, point.x());
		maxY = Math.max(maxY, point.y());
	}

	/**
	 * The outer contour bounds the holes, so only it is added.
	 */
	public void add(Polygon2DWithHoles polygon) {
		for (Point2D point : polygon.getOuterContour().iterableVertices())
			add(point);
	}

	public void addAll(Collection<? extends Point2D> points) {
		for (Point2D point : points)
			add(point);
	}

	public Rectangle2D getRectangle() {
		return new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
	}
}
