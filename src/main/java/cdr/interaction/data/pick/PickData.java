package cdr.interaction.data.pick;

import cdr.geometry.primitives.PlanarRegion;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Ray3D;
import cdr.geometry.primitives.Vector3D;

/**
 * One pick query, a point or a ray, with a tolerance. Objects are tested against it and the
 * nearest hit is kept: for a point query the one nearest the point, for a ray the one the ray
 * meets first.
 */
public class PickData {
	private final Point3D point;
	private final Ray3D ray;
	private final float tolerance;
	private PickResult result = new PickResult(null, Float.POSITIVE_INFINITY);

	public PickData(Point3D point, float tolerance) {
		this(point, null, tolerance);
	}

	public PickData(Ray3D ray, float tolerance) {
		this(null, ray, tolerance);
	}

	private PickData(Point3D point, Ray3D ray, float tolerance) {
		this.point = point;
		this.ray = ray;
		this.tolerance = tolerance;
	}

	/**
	 * The same query with no result yet.
	 */
	public PickData getNewPickData() {
		return new PickData(point, ray, tolerance);
	}

	public PickResult getResult() {
		return result;
	}

	/**
	 * A point query hits a position within the tolerance of it; a ray hits a position within the
	 * tolerance of the ray, in front of its origin, ranked by how far along the ray it lies.
	 */
	public void test(Object object, Point3D position) {
		if (ray == null) {
			final float distance = (float) Math.sqrt(point.getSquareDistance(position));
			if (distance <= tolerance)
				offer(object, distance);
		} else {
			final Point3D o = ray.getOrigin();
			final Vector3D d = ray.getDirection();
			final float length = d.getMagnitude();
			final float along = ((position.x() - o.x()) * d.x() + (position.y() - o.y()) * d.y()
					+ (position.z() - o.z()) * d.z()) / length;
			if (along < 0)
				return;
			final float off = (float) Math.sqrt(Math.max(0, o.getSquareDistance(position) - along * along));
			if (off <= tolerance)
				offer(object, along);
		}
	}

	/**
	 * A point query hits a region whose plane lies within the tolerance of the point and that holds
	 * it; a ray hits a region where it meets the region's plane inside the region.
	 */
	public void test(Object object, PlanarRegion region) {
		final Plane3D plane = region.getPlane3D();
		if (ray == null) {
			final float distance = plane.getDistance(point);
			if (distance <= tolerance && region.isInside(point))
				offer(object, distance);
		} else {
			final float t = ray.intersect(plane);
			if (t >= 0 && region.isInside(ray.getPoint(t)))
				offer(object, t * ray.getDirection().getMagnitude());
		}
	}

	private void offer(Object object, float distance) {
		if (distance < result.getDistance())
			result = new PickResult(object, distance);
	}
}
