package cdr.graph.datastructure.vertexEdgeGraph;

import cdr.graph.datastructure.Graph;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A graph of vertex and edge objects: each vertex holds its data and the edges at it, each edge its
 * data and its two ends in the order given to connect. Vertices and edges are iterated in the
 * order they were added. A vertex or edge belongs to one graph; handing one of another graph, or
 * one already removed, to a method that reads it throws an IllegalArgumentException.
 */
public class VEGraph<V, E> implements Graph<V, E> {

	private final Set<VEVertex<V, E>> vertices = new LinkedHashSet<>();
	private final Set<VEEdge<V, E>> edges = new LinkedHashSet<>();

	private static final class VEVertex<V, E> implements GraphVertex {
		private VEGraph<V, E> graph;
		private final V data;
		private final List<GraphEdge> vertexEdges = new ArrayList<>();

		VEVertex(VEGraph<V, E> graph, V data) {
			this.graph = graph;
			this.data = data;
		}

		@Override
		public Iterable<GraphEdge> iterableEdges() {
			return Collections.unmodifiableList(vertexEdges);
		}

		@Override
		public String toString() {
			return "Vertex(" + data + ")";
		}
	}

	private static final class VEEdge<V, E> implements GraphEdge {
		private VEGraph<V, E> graph;
		private final VEVertex<V, E> start, end;
		private final E data;

		VEEdge(VEGraph<V, E> graph, VEVertex<V, E> start, VEVertex<V, E> end, E data) {
			this.graph = graph;
			this.start = start;
			this.end = end;
			this.data = data;
		}

		@Override
		public GraphVertex getStartVertex() {
			return start;
		}

		@Override
		public GraphVertex getEndVertex() {
			return end;
		}

		/**
		 * The end that is not the given vertex; for a loop, the vertex itself.
		 */
		@Override
		public GraphVertex getOther(GraphVertex vertex) {
			if (vertex == start) {
				return end;
			}
			if (vertex == end) {
				return start;
			}
			throw new IllegalArgumentException("The vertex is not an end of this edge");
		}

		@Override
		public String toString() {
			return start + "-" + end;
		}
	}

	public VEGraph() {
	}

	@Override
	public GraphVertex addVertex(V data) {
		VEVertex<V, E> vertex = new VEVertex<>(this, data);
		vertices.add(vertex);
		return vertex;
	}

	@Override
	public GraphEdge connect(GraphVertex start, GraphVertex end) {
		return connect(start, end, null);
	}

	/**
	 * Adds an edge from start to end. The graph is simple: two vertices already connected (in either
	 * order) keep their edge, which is returned. A loop (start equal to end) is listed once at its
	 * vertex.
	 */
	@Override
	public GraphEdge connect(GraphVertex start, GraphVertex end, E data) {
		VEVertex<V, E> s = vertex(start);
		VEVertex<V, E> e = vertex(end);
		for (GraphEdge existing : s.vertexEdges) {
			if (existing.getOther(s) == e) {
				return existing;
			}
		}
		VEEdge<V, E> edge = new VEEdge<>(this, s, e, data);
		edges.add(edge);
		s.vertexEdges.add(edge);
		if (e != s) {
			e.vertexEdges.add(edge);
		}
		return edge;
	}

	@Override
	public void disconnect(GraphVertex a, GraphVertex b) {
		VEVertex<V, E> va = vertex(a);
		VEVertex<V, E> vb = vertex(b);
		List<GraphEdge> between = new ArrayList<>();
		for (GraphEdge edge : va.vertexEdges) {
			if (edge.getOther(va) == vb) {
				between.add(edge);
			}
		}
		for (GraphEdge edge : between) {
			removeEdge(edge);
		}
	}

	@Override
	public V getVertexData(GraphVertex vertex) {
		return vertex(vertex).data;
	}

	@Override
	public E getEdgeData(GraphEdge edge) {
		return edge(edge).data;
	}

	@Override
	public Iterable<GraphVertex> iterableVertices() {
		return Collections.unmodifiableCollection(vertices);
	}

	@Override
	public Iterable<GraphEdge> iterableEdges() {
		return Collections.unmodifiableCollection(edges);
	}

	@Override
	public int vertexCount() {
		return vertices.size();
	}

	@Override
	public int edgeCount() {
		return edges.size();
	}

	@Override
	public boolean removeVertex(GraphVertex vertex) {
		if (!(vertex instanceof VEVertex) || ((VEVertex<?, ?>) vertex).graph != this) {
			return false;
		}
		VEVertex<V, E> v = vertex(vertex);
		for (GraphEdge edge : new ArrayList<>(v.vertexEdges)) {
			removeEdge(edge);
		}
		vertices.remove(v);
		v.graph = null;
		return true;
	}

	@Override
	public boolean removeEdge(GraphEdge edge) {
		if (!(edge instanceof VEEdge) || ((VEEdge<?, ?>) edge).graph != this) {
			return false;
		}
		VEEdge<V, E> e = edge(edge);
		edges.remove(e);
		e.start.vertexEdges.remove(e);
		e.end.vertexEdges.remove(e);
		e.graph = null;
		return true;
	}

	@Override
	public void clearEdges() {
		for (VEEdge<V, E> edge : edges) {
			edge.graph = null;
		}
		edges.clear();
		for (VEVertex<V, E> vertex : vertices) {
			vertex.vertexEdges.clear();
		}
	}

	@Override
	public void clear() {
		clearEdges();
		for (VEVertex<V, E> vertex : vertices) {
			vertex.graph = null;
		}
		vertices.clear();
	}

	@SuppressWarnings("unchecked")
	private VEVertex<V, E> vertex(GraphVertex vertex) {
		if (vertex instanceof VEVertex && ((VEVertex<?, ?>) vertex).graph == this) {
			return (VEVertex<V, E>) vertex;
		}
		throw new IllegalArgumentException("The vertex is not in this graph: " + vertex);
	}

	@SuppressWarnings("unchecked")
	private VEEdge<V, E> edge(GraphEdge edge) {
		if (edge instanceof VEEdge && ((VEEdge<?, ?>) edge).graph == this) {
			return (VEEdge<V, E>) edge;
		}
		throw new IllegalArgumentException("The edge is not in this graph: " + edge);
	}
}
