package cdr.geometry.toolkit.tests;

import cdr.geometry.primitives.Point2D;

public class GeometryTester {

	/**
	 * Where c lies seen from a towards b. The cross product is taken in double, which holds the
	 * products of float differences exactly, so collinear points give ON.
	 */
	public LeftRightState leftRightTest(Point2D a, Point2D b, Point2D c) {
		final double cross = ((double) b.x() - a.x()) * ((double) c.y() - a.y())
				- ((double) b.y() - a.y()) * ((double) c.x() - a.x());
		if (cross > 0)
			return LeftRightState.LEFT;
		if (cross < 0)
			return LeftRightState.RIGHT;
		return LeftRightState.ON;
	}
}
