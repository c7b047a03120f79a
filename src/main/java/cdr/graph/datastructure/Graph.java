package cdr.graph.datastructure;

/**
 * An undirected graph whose vertices carry data of type V and edges data of type E.
 */
public interface Graph<V, E> {
	public GraphVertex addVertex(V data);

	public GraphEdge connect(GraphVertex start, GraphVertex end);

	public GraphEdge connect(GraphVertex start, GraphVertex end, E data);

	/**
	 * Removes every edge between the two vertices.
	 */
	public void disconnect(GraphVertex a, GraphVertex b);

	public V getVertexData(GraphVertex vertex);

	public E getEdgeData(GraphEdge edge);

	public Iterable<GraphVertex> iterableVertices();

	public Iterable<GraphEdge> iterableEdges();

	public int vertexCount();

	public int edgeCount();

	/**
	 * Removes the vertex and its edges; false when the vertex is not in the graph.
	 */
	public boolean removeVertex(GraphVertex vertex);

	public boolean removeEdge(GraphEdge edge);

	public void clearEdges();

	public void clear();
}
