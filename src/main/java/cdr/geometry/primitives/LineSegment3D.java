package cdr.geometry.primitives;

public class LineSegment3D {
	private final Point3D start, end;

	public LineSegment3D(Point3D start, Point3D end) {
		this.start = start;
		this.end = end;
	}

	public Point3D getStartPoint() {
		return start;
	}

	public Point3D getEndPoint() {
		return end;
	}

	/**
	 * The point at parameter t, 0 at the start and 1 at the end. A null result yields a new point.
	 */
	public Point3D project(float t, Point3D result) {
		if (result == null)
			result = new ArrayPoint3D();
		result.setCoordinates(start.x() + t * (end.x() - start.x()), start.y() + t * (end.y() - start.y()),
				start.z() + t * (end.z() - start.z()));
		return result;
	}

	public float getLength() {
		return (float) Math.sqrt(start.getSquareDistance(end));
	}

	@Override
	public String toString() {
		return start + "-" + end;
	}
}
