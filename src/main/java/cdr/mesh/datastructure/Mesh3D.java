package cdr.mesh.datastructure;

import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Vector3D;

public interface Mesh3D extends Mesh {
	public Point3D getPosition(Vertex vertex);

	/**
	 * The unit normal of the face, on the side from which it winds counter-clockwise.
	 */
	public Vector3D getNormal(Face face);

	/**
	 * A 2D mesh of the same vertices and faces, taking coordinates i and j of each position.
	 */
	public Mesh2D getMesh2D(int i, int j);
}
