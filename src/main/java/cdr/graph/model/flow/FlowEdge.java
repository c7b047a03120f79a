package cdr.graph.model.flow;

import cdr.graph.datastructure.GraphEdge;

/**
 * A graph edge with the load of the paths that run along it.
 */
public interface FlowEdge {
	public GraphEdge getGraphEdge();

	public float getFlow();
}
