package cdr.graph.model.flow.euclidean;

import cdr.geometry.primitives.LineSegment2D;
import cdr.graph.model.flow.FlowEdge;

/**
 * The flow of paths over a graph in the plane.
 */
public interface FlowModel2D {
	public Iterable<FlowEdge> iterableFlowEdges();

	public LineSegment2D getLineSegment(FlowEdge edge);
}
