package cdr.interaction.data.insert;

import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point;
import cdr.geometry.primitives.Point3D;
import cdr.interaction.data.pick.PickData;

/**
 * Inserts at a point of two or three dimensions; a 2D point lies at z 0.
 */
public class PointInsertData implements InsertData {
	/** How far from a plane a point may lie and still land on it. */
	public static final float TOLERANCE = 0.001f;

	private final Point point;

	public PointInsertData(Point point) {
		this.point = point;
	}

	/**
	 * The point's x and y with the plane's z there.
	 */
	@Override
	public Point3D getInsertPosition(Plane3D plane, Point3D result) {
		if (result == null)
			result = new ArrayPoint3D();
		final float x = point.get(0), y = point.get(1);
		result.setCoordinates(x, y, plane.calculateZ(x, y));
		return result;
	}

	@Override
	public PickData getNewPickData() {
		return new PickData(new ArrayPoint3D(point.get(0), point.get(1), point.get(2)), TOLERANCE);
	}
}
