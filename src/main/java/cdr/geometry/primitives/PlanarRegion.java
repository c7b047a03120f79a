package cdr.geometry.primitives;

/**
 * A region of a plane. A pick hits it where the query meets getPlane3D() inside the region.
 */
public interface PlanarRegion {
	public Point getAnchor();

	/**
	 * Tests x and y of the point against the region; the distance from the plane is not checked.
	 */
	public boolean isInside(Point point);

	public Plane3D getPlane3D();
}
