package cdr.graph.model.distanceFlow;

import cdr.graph.model.flow.FlowEdge;

/**
 * A flow edge with the distances at its two ends.
 */
public interface DistanceFlowEdge extends FlowEdge {
	public float getStartDistance();

	public float getEndDistance();
}
