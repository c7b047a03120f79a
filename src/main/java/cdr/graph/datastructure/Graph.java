package cdr.graph.datastructure;

/**
 * An undirected simple graph whose vertices carry data of type V and edges data of type E: two
 * vertices are joined by one edge at most, so connecting them again returns their edge.
 */
public interface Graph<V, E> {
	public GraphVertex addVertex(V data);

	public GraphEdge connect(GraphVertex start, GraphVertex end);

	public GraphEdge connect(GraphVertex start, GraphVertex end, E data);

	/**
	 * Removes the edge between the two vertices, if any.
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
