package cdr.graph.model.flow.euclidean;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.model.flow.FlowEdge;
import cdr.graph.model.flow.FlowVertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The flow of paths over a graph in space. An edge or vertex is listed from the first path that
 * runs along it on, in that order.
 */
public class GraphFlowModel3D implements FlowModel3D {

	private final Graph3D graph;
	private final Map<GraphEdge, GraphFlowEdge> flowEdges = new LinkedHashMap<>();
	private final Map<GraphVertex, GraphFlowVertex> flowVertices = new LinkedHashMap<>();

	/**
	 * A graph edge with its flow.
	 */
	protected static class GraphFlowEdge implements FlowEdge {
		private final GraphEdge edge;
		private float flow;

		protected GraphFlowEdge(GraphEdge edge) {
			this.edge = edge;
		}

		@Override
		public GraphEdge getGraphEdge() {
			return edge;
		}

		@Override
		public float getFlow() {
			return flow;
		}

		@Override
		public String toString() {
			return edge + ": " + flow;
		}
	}

	/**
	 * A graph vertex with its flow.
	 */
	protected static class GraphFlowVertex implements FlowVertex {
		private final GraphVertex vertex;
		private float flow;

		protected GraphFlowVertex(GraphVertex vertex) {
			this.vertex = vertex;
		}

		@Override
		public GraphVertex getGraphVertex() {
			return vertex;
		}

		@Override
		public float getFlow() {
			return flow;
		}

		@Override
		public String toString() {
			return vertex + ": " + flow;
		}
	}

	public GraphFlowModel3D(Graph3D graph) {
		this.graph = graph;
	}

	public Graph3D getGraph() {
		return graph;
	}

	/**
	 * Makes the flow entry of an edge when a path first runs along it.
	 */
	protected GraphFlowEdge createFlowEdge(GraphEdge edge) {
		return new GraphFlowEdge(edge);
	}

	/**
	 * Makes the flow entry of a vertex when a path first passes it.
	 */
	protected GraphFlowVertex createFlowVertex(GraphVertex vertex) {
		return new GraphFlowVertex(vertex);
	}

	@Override
	public float getFlow(GraphVertex vertex) {
		GraphFlowVertex v = flowVertices.get(vertex);
		return v == null ? 0 : v.flow;
	}

	@Override
	public float getFlow(GraphEdge edge) {
		GraphFlowEdge e = flowEdges.get(edge);
		return e == null ? 0 : e.flow;
	}

	/**
	 * 0 while no path was added.
	 */
	@Override
	public float getMaxVertexFlow() {
		float max = 0;
		for (GraphFlowVertex v : flowVertices.values()) {
			max = Math.max(max, v.flow);
		}
		return max;
	}

	/**
	 * 0 while no path was added.
	 */
	@Override
	public float getMaxEdgeFlow() {
		float max = 0;
		for (GraphFlowEdge e : flowEdges.values()) {
			max = Math.max(max, e.flow);
		}
		return max;
	}

	@Override
	public Iterable<FlowEdge> iterableFlowEdges() {
		return Collections.unmodifiableCollection(flowEdges.values());
	}

	@Override
	public Iterable<FlowVertex> iterableFlowVertices() {
		return Collections.unmodifiableCollection(flowVertices.values());
	}

	@Override
	public Collection<FlowEdge> getFlowEdges(Collection<FlowEdge> result) {
		if (result == null) {
			result = new ArrayList<>(flowEdges.size());
		}
		result.addAll(flowEdges.values());
		return result;
	}

	@Override
	public Collection<FlowVertex> getFlowVertices(Collection<FlowVertex> result) {
		if (result == null) {
			result = new ArrayList<>(flowVertices.size());
		}
		result.addAll(flowVertices.values());
		return result;
	}

	@Override
	public Point3D getVertexData(FlowVertex vertex) {
		return getPosition(vertex);
	}

	@Override
	public LineSegment3D getEdgeData(FlowEdge edge) {
		return getLineSegment(edge);
	}

	@Override
	public Point3D getPosition(FlowVertex vertex) {
		return graph.getPosition(vertex.getGraphVertex());
	}

	/**
	 * The segment from the position of the graph edge's start to that of its end.
	 */
	@Override
	public LineSegment3D getLineSegment(FlowEdge edge) {
		GraphEdge e = edge.getGraphEdge();
		return new LineSegment3D(graph.getPosition(e.getStartVertex()), graph.getPosition(e.getEndVertex()));
	}

	@Override
	public void addPath(Path path, float load) {
		for (GraphEdge edge : path.getEdges()) {
			flowEdges.computeIfAbsent(edge, this::createFlowEdge).flow += load;
		}
		for (GraphVertex vertex : path.getVertices()) {
			flowVertices.computeIfAbsent(vertex, this::createFlowVertex).flow += load;
		}
	}

	/**
	 * Drops the flow of the vertex and of the edges at it.
	 */
	@Override
	public void removeVertex(GraphVertex vertex) {
		flowVertices.remove(vertex);
		Iterator<GraphEdge> it = flowEdges.keySet().iterator();
		while (it.hasNext()) {
			GraphEdge edge = it.next();
			if (edge.getStartVertex() == vertex || edge.getEndVertex() == vertex) {
				it.remove();
			}
		}
	}
}
