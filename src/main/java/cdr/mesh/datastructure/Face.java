package cdr.mesh.datastructure;

/**
 * A face winds counter-clockwise. Its edges are oriented along it: seen from inside, an edge's
 * start is on the right and its end on the left.
 */
public interface Face {
	public Vertex getFirstVertex();

	public Vertex getNextVertex(Vertex vertex);

	public Vertex getPreviousVertex(Vertex vertex);

	public Iterable<Edge> iterableEdges();

	/**
	 * The edges counter-clockwise, beginning with start (with any edge for null).
	 */
	public Iterable<Edge> iterableEdges(Edge start);
}
