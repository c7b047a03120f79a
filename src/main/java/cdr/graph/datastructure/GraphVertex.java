package cdr.graph.datastructure;

public interface GraphVertex {
	/**
	 * Every edge at the vertex.
	 */
	public Iterable<GraphEdge> iterableEdges();
}
