/*
 * Intersects two unbounded 2D lines by recovering each line's defining points through project at 0
 * and 1, then solving both parametric equations by Cramer's rule in double.
 */
package cdr.geometry.toolkit.intersect;

import cdr.geometry.primitives.Line2D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.toolkit.intersect.results.BoundedLinesIntersection;

public class GeometryIntersectionTester {

	/**
	 * Intersects the two unbounded lines. A null result yields a new one.
	 */
	public BoundedLinesIntersection intersect(Line2D a, Line2D b, BoundedLinesIntersection result) {
		if (result == null)
			result = new BoundedLinesIntersection();
		final Point2D a0 = a.project(0, null), a1 = a.project(1, null);
		final Point2D b0 = b.project(0, null), b1 = b.project(1, null);
		final double dax = (double) a1.x() - a0.x(), day = (double) a1.y() - a0.y();
		final double dbx = (double) b1.x() - b0.x(), dby = (double) b1.y() - b0.y();
		final double denominator = dax * dby - day * dbx;
		// Parallel and coincident lines both give a zero determinant and are reported as parallel
		// with NaN values.
		if (denominator == 0) {
			result.set(true, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
			return result;
		}
		final double ox = (double) b0.x() - a0.x(), oy = (double) b0.y() - a0.y();
		final double ua = (ox * dby - oy * dbx) / denominator;
		final double ub = (ox * day - oy * dax) / denominator;
		// Example: A from (0,0) to (2,0) and B from (1,−1) to (1,1) give denominator 4, ua 0.5 and
		// ub 0.5, meeting at (1,0).
		result.set(false, (float) ua, (float) ub, (float) (a0.x() + ua * dax), (float) (a0.y() + ua * day));
		return result;
	}
}
