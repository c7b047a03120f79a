package cdr.graph.datastructure;

/**
 * An undirected edge that keeps the order its ends were connected in.
 */
public interface GraphEdge {
	public GraphVertex getStartVertex();

	public GraphVertex getEndVertex();

	public GraphVertex getOther(GraphVertex vertex);
}
