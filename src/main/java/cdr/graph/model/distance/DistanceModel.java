package cdr.graph.model.distance;

import cdr.graph.datastructure.GraphVertex;

/**
 * The cost from each vertex to its target, -1 where none can be reached.
 */
public interface DistanceModel {
	public float getDistance(GraphVertex vertex);
}
