/*
 * A segment that holds its two end points by reference, as given, and can be lifted onto a plane
 * in space.
 */
package cdr.geometry.primitives;

public class LineSegment2D {
	private final Point2D start, end;

	public LineSegment2D(Point2D start, Point2D end) {
		this.start = start;
		this.end = end;
	}

	public Point2D getStartPoint() {
		return start;
	}

	public Point2D getEndPoint() {
		return end;
	}

	public LineSegment3D getLineSegment3D(Plane3D plane) {
		// Each end takes the plane's z above its own x and y.
		return new LineSegment3D(start.getPoint3D(plane), end.getPoint3D(plane));
	}

	@Override
	public String toString() {
		return start + "-" + end;
	}
}
