package cdr.graph.datastructure.euclidean;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;

/**
 * A graph whose vertices have positions in space.
 */
public interface Graph3D {
	/**
	 * Adds a vertex at a copy of the position.
	 */
	public GraphVertex addVertex(Point3D position);

	/**
	 * The vertex at a position equal to the given one, or null.
	 */
	public GraphVertex getVertex(Point3D position);

	public GraphEdge connect(GraphVertex start, GraphVertex end);

	public Point3D getPosition(GraphVertex vertex);

	public LineSegment3D getLineSegment(GraphEdge edge);

	public Iterable<GraphVertex> iterableVertices();

	public Iterable<GraphEdge> iterableEdges();

	public int vertexCount();

	public int edgeCount();
}
