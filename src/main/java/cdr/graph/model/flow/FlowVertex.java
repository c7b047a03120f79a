package cdr.graph.model.flow;

import cdr.graph.datastructure.GraphVertex;

/**
 * A graph vertex with the load of the paths that pass it.
 */
public interface FlowVertex {
	public GraphVertex getGraphVertex();

	public float getFlow();
}
