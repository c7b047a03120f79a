package cdr.graph.model.flow.euclidean;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.model.flow.FlowEdge;
import cdr.graph.model.flow.FlowVertex;

import java.util.Collection;

/**
 * The flow of paths over a graph in space: each path's load is added to every edge and vertex
 * on it. Only edges and vertices that carry flow are listed.
 */
public interface FlowModel3D {
	/** 0 for a vertex no path passes. */
	public float getFlow(GraphVertex vertex);

	/** 0 for an edge no path runs along. */
	public float getFlow(GraphEdge edge);

	public float getMaxVertexFlow();

	public float getMaxEdgeFlow();

	public Iterable<FlowEdge> iterableFlowEdges();

	public Iterable<FlowVertex> iterableFlowVertices();

	public Collection<FlowEdge> getFlowEdges(Collection<FlowEdge> result);

	public Collection<FlowVertex> getFlowVertices(Collection<FlowVertex> result);

	public Point3D getVertexData(FlowVertex vertex);

	public LineSegment3D getEdgeData(FlowEdge edge);

	public Point3D getPosition(FlowVertex vertex);

	public LineSegment3D getLineSegment(FlowEdge edge);

	/**
	 * Adds the load to the flow of every edge and vertex of the path.
	 */
	public void addPath(Path path, float load);

	public void removeVertex(GraphVertex vertex);
}
