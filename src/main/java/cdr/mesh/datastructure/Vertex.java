package cdr.mesh.datastructure;

public interface Vertex {
	/**
	 * Every edge at the vertex, each once. A boundary edge is oriented along its face.
	 */
	public Iterable<Edge> iterableEdges();

	public Iterable<Face> iterableFaces();
}
