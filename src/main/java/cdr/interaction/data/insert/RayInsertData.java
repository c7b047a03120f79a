package cdr.interaction.data.insert;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Ray3D;
import cdr.interaction.data.pick.PickData;

/**
 * Inserts where a ray meets a plane.
 */
public class RayInsertData implements InsertData {
	private final Ray3D ray;

	public RayInsertData(Ray3D ray) {
		this.ray = ray;
	}

	/**
	 * Null where the ray runs parallel to the plane.
	 */
	@Override
	public Point3D getInsertPosition(Plane3D plane, Point3D result) {
		final float t = ray.intersect(plane);
		if (Float.isNaN(t))
			return null;
		final Point3D p = ray.getPoint(t);
		if (result == null)
			return p;
		result.setCoordinates(p.x(), p.y(), p.z());
		return result;
	}

	@Override
	public PickData getNewPickData() {
		return new PickData(ray, PointInsertData.TOLERANCE);
	}
}
