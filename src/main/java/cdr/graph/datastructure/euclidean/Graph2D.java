package cdr.graph.datastructure.euclidean;

import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.Point2D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;

import java.util.Collection;

/**
 * A graph whose vertices have positions in the plane.
 */
public interface Graph2D {
	public Point2D getPosition(GraphVertex vertex);

	public LineSegment2D getLineSegment(GraphEdge edge);

	public GraphVertex getVertex(Point2D position);

	public Iterable<GraphVertex> iterableVertices();

	public Iterable<GraphEdge> iterableEdges();

	/**
	 * Appends every vertex; a null result yields a new list.
	 */
	public Collection<GraphVertex> getVertices(Collection<GraphVertex> result);

	public int vertexCount();

	public int edgeCount();

	public boolean removeVertex(GraphVertex vertex);
}
