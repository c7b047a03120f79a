package cdr.graph.datastructure.euclidean.adapter;

import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.Point2D;
import cdr.graph.datastructure.Graph;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.euclidean.Graph2D;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A planar view of a graph whose vertex data gives each vertex its position. A subclass makes the
 * graph (once, on first use), reads a position from vertex data and finds a vertex by position.
 */
public abstract class Graph2DAdapter<V, E> implements Graph2D {

	private Graph<V, E> graph;

	/**
	 * The graph behind this view, made by createGraph on the first call.
	 */
	public Graph<V, E> getGraph() {
		if (graph == null) {
			graph = createGraph();
		}
		return graph;
	}

	protected abstract Graph<V, E> createGraph();

	/**
	 * The vertex of the graph at the position, or null.
	 */
	protected abstract GraphVertex getVertex(Graph<V, E> graph, Point2D position);

	/**
	 * The position that the vertex data gives its vertex.
	 */
	protected abstract Point2D getPoint(V vertexData);

	@Override
	public Point2D getPosition(GraphVertex vertex) {
		return getPoint(getGraph().getVertexData(vertex));
	}

	/**
	 * The segment from the edge's start position to its end position.
	 */
	@Override
	public LineSegment2D getLineSegment(GraphEdge edge) {
		return new LineSegment2D(getPosition(edge.getStartVertex()), getPosition(edge.getEndVertex()));
	}

	@Override
	public GraphVertex getVertex(Point2D position) {
		return getVertex(getGraph(), position);
	}

	@Override
	public Iterable<GraphVertex> iterableVertices() {
		return getGraph().iterableVertices();
	}

	@Override
	public Iterable<GraphEdge> iterableEdges() {
		return getGraph().iterableEdges();
	}

	@Override
	public Collection<GraphVertex> getVertices(Collection<GraphVertex> result) {
		if (result == null) {
			result = new ArrayList<>(getGraph().vertexCount());
		}
		for (GraphVertex vertex : getGraph().iterableVertices()) {
			result.add(vertex);
		}
		return result;
	}

	@Override
	public int vertexCount() {
		return getGraph().vertexCount();
	}

	@Override
	public int edgeCount() {
		return getGraph().edgeCount();
	}

	@Override
	public boolean removeVertex(GraphVertex vertex) {
		return getGraph().removeVertex(vertex);
	}
}
