package cdr.graph.datastructure.vertexEdgeGraph.euclidean;

import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.datastructure.vertexEdgeGraph.VEGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertex-edge graph in space. Each vertex keeps a copy of the position it was added at, and
 * vertices are found by the value of their position: when several vertices share a position,
 * getVertex finds the first one added there.
 */
public class VEGraph3D implements Graph3D {

	private final VEGraph<Point3D, Object> graph = new VEGraph<>();
	private final Map<PositionKey, GraphVertex> vertexMap = new HashMap<>();

	/**
	 * A position by value, independent of the implementation of the point it is read from.
	 */
	private static final class PositionKey {
		private final float x, y, z;

		PositionKey(Point3D p) {
			// adding 0 turns -0 into 0, so both zeros find the same vertex
			x = p.x() + 0.0f;
			y = p.y() + 0.0f;
			z = p.z() + 0.0f;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PositionKey)) {
				return false;
			}
			PositionKey k = (PositionKey) o;
			return k.x == x && k.y == y && k.z == z;
		}

		@Override
		public int hashCode() {
			return (31 * Float.floatToIntBits(x) + Float.floatToIntBits(y)) * 31 + Float.floatToIntBits(z);
		}
	}

	public VEGraph3D() {
	}

	@Override
	public GraphVertex addVertex(Point3D position) {
		GraphVertex vertex = graph.addVertex(new ArrayPoint3D(position));
		vertexMap.putIfAbsent(new PositionKey(position), vertex);
		return vertex;
	}

	@Override
	public GraphVertex getVertex(Point3D position) {
		return vertexMap.get(new PositionKey(position));
	}

	@Override
	public GraphEdge connect(GraphVertex start, GraphVertex end) {
		return graph.connect(start, end);
	}

	/**
	 * A copy of the vertex's position.
	 */
	@Override
	public Point3D getPosition(GraphVertex vertex) {
		return new ArrayPoint3D(graph.getVertexData(vertex));
	}

	/**
	 * The segment from the edge's start position to its end position.
	 */
	@Override
	public LineSegment3D getLineSegment(GraphEdge edge) {
		return new LineSegment3D(getPosition(edge.getStartVertex()), getPosition(edge.getEndVertex()));
	}

	@Override
	public Iterable<GraphVertex> iterableVertices() {
		return graph.iterableVertices();
	}

	@Override
	public Iterable<GraphEdge> iterableEdges() {
		return graph.iterableEdges();
	}

	@Override
	public int vertexCount() {
		return graph.vertexCount();
	}

	@Override
	public int edgeCount() {
		return graph.edgeCount();
	}
}
