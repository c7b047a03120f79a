package cdr.interaction.data.insert;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point3D;
import cdr.interaction.data.pick.PickData;

/**
 * Where something is inserted: a point or a ray.
 */
public interface InsertData {
	/**
	 * Where the insert meets the plane. A null result yields a new point.
	 */
	public Point3D getInsertPosition(Plane3D plane, Point3D result);

	/**
	 * A pick with the same point or ray, to find what the insert lands on.
	 */
	public PickData getNewPickData();
}
