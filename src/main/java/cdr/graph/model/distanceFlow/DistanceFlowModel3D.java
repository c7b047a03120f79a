package cdr.graph.model.distanceFlow;

import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.model.distance.DistanceModel;
import cdr.graph.model.flow.euclidean.FlowModel3D;

/**
 * A flow model in which each vertex also has a distance: the cost from it to its nearest sink,
 * -1 where no sink can be reached.
 */
public interface DistanceFlowModel3D extends FlowModel3D, DistanceModel {
	public float getMaxDistance();

	/**
	 * The sum over the paths added of their load times the distance at their start.
	 */
	public float getTotalDistance();

	public void setDistance(GraphVertex vertex, float distance);

	public Iterable<DistanceFlowEdge> iterableDistanceFlowEdges();

	public Iterable<DistanceFlowVertex> iterableDistanceFlowVertices();

	/**
	 * Adds the load along the path and takes the distances of its vertices from the model.
	 */
	public void addPath(Path path, int load, DistanceModel pathDistanceModel);
}
