package cdr.spacepartition.boundingObjects;

import cdr.geometry.primitives.Point3D;

/**
 * An axis-aligned box that grows to hold what is added; a new box is empty.
 */
public class BoundingBox3D {
	private float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
	private float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

	public void add(Point3D point) {
		minX = Math.min(minX, point.x());
		minY = Math.min(minY, point.y());
		minZ = Math.min(minZ, point.z());
		maxX = Math.max(maxX, point.x());
		maxY = Math.max(maxY, point.y());
		maxZ = Math.max(maxZ, point.z());
	}

	public void union(BoundingBox3D box) {
		minX = Math.min(minX, box.minX);
		minY = Math.min(minY, box.minY);
		minZ = Math.min(minZ, box.minZ);
		maxX = Math.max(maxX, box.maxX);
		maxY = Math.max(maxY, box.maxY);
		maxZ = Math.max(maxZ, box.maxZ);
	}

	public float minX() {
		return minX;
	}

	public float minY() {
		return minY;
	}

	public float minZ() {
		return minZ;
	}

	public float maxX() {
		return maxX;
	}

	public float maxY() {
		return maxY;
	}

	public float maxZ() {
		return maxZ;
	}

	public float spanZ() {
		return maxZ - minZ;
	}

	public float centerZ() {
		return (minZ + maxZ) / 2;
	}

	@Override
	public String toString() {
		return "BoundingBox3D { (" + minX + ", " + minY + ", " + minZ + ") - (" + maxX + ", " + maxY + ", " + maxZ + ") }";
	}
}
