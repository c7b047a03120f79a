package cdr.geometry.toolkit.intersect.results;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.Point2D;

/**
 * Where two lines A and B meet: at parameter ua of A and ub of B (0 at each line's first point,
 * 1 at its second), unless they are parallel.
 */
public class BoundedLinesIntersection {
	private boolean parallel;
	private float ua, ub, x, y;

	public void set(boolean parallel, float ua, float ub, float x, float y) {
		this.parallel = parallel;
		this.ua = ua;
		this.ub = ub;
		this.x = x;
		this.y = y;
	}

	public boolean isParallel() {
		return parallel;
	}

	public float getUA() {
		return ua;
	}

	public float getUB() {
		return ub;
	}

	/**
	 * The meeting point, written to result; a null result yields a new point.
	 */
	public Point2D getPointIntersection(ArrayPoint2D result) {
		if (result == null)
			result = new ArrayPoint2D();
		result.setCoordinates(x, y);
		return result;
	}
}
