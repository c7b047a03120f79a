package cdr.graph.datastructure;

import java.util.Collections;
import java.util.List;

/**
 * A walk through a graph: its vertices in order, and the edges between consecutive ones.
 */
public class Path {
	private final List<GraphVertex> vertices;
	private final List<GraphEdge> edges;

	public Path(List<GraphVertex> vertices, List<GraphEdge> edges) {
		this.vertices = vertices;
		this.edges = edges;
	}

	public List<GraphVertex> getVertices() {
		return Collections.unmodifiableList(vertices);
	}

	public List<GraphEdge> getEdges() {
		return Collections.unmodifiableList(edges);
	}
}
