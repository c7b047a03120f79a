/*
 * A flow vertex that also reports its distance to the nearest sink, -1 where none can be reached.
 */
package cdr.graph.model.distanceFlow;

import cdr.graph.model.flow.FlowVertex;

public interface DistanceFlowVertex extends FlowVertex {
	public float getDistance();
}
