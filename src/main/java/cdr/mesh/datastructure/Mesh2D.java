package cdr.mesh.datastructure;

import cdr.geometry.primitives.Point2D;

import java.util.Collection;

public interface Mesh2D extends Mesh {
	public Point2D getPosition(Vertex vertex);

	/**
	 * Appends the positions of all vertices; a null result yields a new list.
	 */
	public Collection<Point2D> getVertexPositions(Collection<Point2D> result);
}
