package cdr.mesh.datastructure;

/**
 * Vertices, edges and faces with their adjacency. Faces wind counter-clockwise.
 */
public interface Mesh {
	public int vertexCount();

	public int faceCount();

	public Iterable<Vertex> iterableVertices();

	/**
	 * Each edge once. An edge with one face (a boundary edge) is oriented along that face.
	 */
	public Iterable<Edge> iterableEdges();

	public Iterable<Face> iterableFaces();
}
