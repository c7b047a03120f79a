package cdr.graph.methods.flow;

import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Cheapest paths from a set of origins to every vertex of a graph in space, found by Dijkstra's
 * method, with one of three costs: Metric, the sum of the edge lengths; Depth, the number of
 * edges; Angular, the sum of the turns between consecutive edges in radians, the first and last
 * edge adding none. Costs are symmetric, so a path found from an origin read backwards costs the
 * same.
 * <p>
 * For Metric and Depth a search state is a vertex. For Angular the cost of a step depends on the
 * edge a vertex was reached by, so a state is an edge with the end it leads to, and each origin has
 * a state of its own with no edge. Ties keep the state reached first; as the graph is iterated in a
 * fixed order, the result is deterministic. Loop edges are never taken.
 */
final class PathSearch3D {

	private final EvaluatorType type;
	private final boolean edgeStates;

	private final List<GraphVertex> vertices = new ArrayList<>();
	private final Map<GraphVertex, Integer> vertexIndex = new HashMap<>();
	private final List<GraphEdge> edges = new ArrayList<>();
	private final Map<GraphEdge, Integer> edgeIndex = new HashMap<>();
	/** The indices of the edges at each vertex, loops left out. */
	private final int[][] vertexEdges;
	/** The start and end vertex index of each edge. */
	private final int[] edgeStart, edgeEnd;
	private final double[] positions;

	private final double[] cost;
	private final int[] previous;
	/** The edge from the previous state to each state. */
	private final int[] previousEdge;

	private static final class Entry implements Comparable<Entry> {
		final double cost;
		final long order;
		final int state;

		Entry(double cost, long order, int state) {
			this.cost = cost;
			this.order = order;
			this.state = state;
		}

		@Override
		public int compareTo(Entry o) {
			int c = Double.compare(cost, o.cost);
			return c != 0 ? c : Long.compare(order, o.order);
		}
	}

	PathSearch3D(Graph3D graph, EvaluatorType type) {
		this.type = type;
		this.edgeStates = type == EvaluatorType.Angular;

		for (GraphVertex v : graph.iterableVertices()) {
			vertexIndex.put(v, vertices.size());
			vertices.add(v);
		}
		positions = new double[3 * vertices.size()];
		for (int i = 0; i < vertices.size(); i++) {
			Point3D p = graph.getPosition(vertices.get(i));
			positions[3 * i] = p.x();
			positions[3 * i + 1] = p.y();
			positions[3 * i + 2] = p.z();
		}
		for (GraphEdge e : graph.iterableEdges()) {
			edgeIndex.put(e, edges.size());
			edges.add(e);
		}
		edgeStart = new int[edges.size()];
		edgeEnd = new int[edges.size()];
		for (int i = 0; i < edges.size(); i++) {
			edgeStart[i] = vertexIndex.get(edges.get(i).getStartVertex());
			edgeEnd[i] = vertexIndex.get(edges.get(i).getEndVertex());
		}
		// the edges at a vertex in the order the vertex lists them
		vertexEdges = new int[vertices.size()][];
		List<Integer> at = new ArrayList<>();
		for (int v = 0; v < vertices.size(); v++) {
			at.clear();
			for (GraphEdge e : vertices.get(v).iterableEdges()) {
				Integer ei = edgeIndex.get(e);
				if (ei != null && edgeStart[ei] != edgeEnd[ei]) {
					at.add(ei);
				}
			}
			vertexEdges[v] = new int[at.size()];
			for (int i = 0; i < at.size(); i++) {
				vertexEdges[v][i] = at.get(i);
			}
		}

		int states = edgeStates ? 2 * edges.size() + vertices.size() : vertices.size();
		cost = new double[states];
		previous = new int[states];
		previousEdge = new int[states];
	}

	/**
	 * Finds the cheapest cost from the nearest of the origins to every vertex. Origins that are not
	 * in the graph are left out.
	 */
	void run(List<GraphVertex> origins) {
		Arrays.fill(cost, Double.POSITIVE_INFINITY);
		Arrays.fill(previous, -1);
		PriorityQueue<Entry> queue = new PriorityQueue<>();
		long order = 0;
		for (GraphVertex origin : origins) {
			Integer v = vertexIndex.get(origin);
			if (v == null) {
				continue;
			}
			int s = originState(v);
			if (cost[s] > 0) {
				cost[s] = 0;
				queue.add(new Entry(0, order++, s));
			}
		}
		while (!queue.isEmpty()) {
			Entry entry = queue.poll();
			int s = entry.state;
			if (entry.cost > cost[s]) {
				continue;
			}
			int v = stateVertex(s);
			int in = stateEdge(s);
			for (int e : vertexEdges[v]) {
				if (e == in) {
					continue;
				}
				int w = edgeStart[e] == v ? edgeEnd[e] : edgeStart[e];
				double c = cost[s] + stepCost(in, v, e, w);
				int t = edgeStates ? 2 * e + (edgeEnd[e] == w ? 1 : 0) : w;
				if (c < cost[t]) {
					cost[t] = c;
					previous[t] = s;
					previousEdge[t] = e;
					queue.add(new Entry(c, order++, t));
				}
			}
		}
	}

	/**
	 * The cost from the vertex to its nearest origin, infinite where none can be reached.
	 */
	double getCost(GraphVertex vertex) {
		int s = bestState(vertex);
		return s < 0 ? Double.POSITIVE_INFINITY : cost[s];
	}

	/**
	 * The cheapest path from the vertex to its nearest origin, null where none can be reached. When
	 * remaining is given, it takes the cost from each vertex of the path to the origin along the
	 * path.
	 */
	Path getPath(GraphVertex vertex, Map<GraphVertex, Float> remaining) {
		int s = bestState(vertex);
		if (s < 0) {
			return null;
		}
		List<GraphVertex> pathVertices = new ArrayList<>();
		List<GraphEdge> pathEdges = new ArrayList<>();
		pathVertices.add(vertex);
		if (remaining != null) {
			remaining.put(vertex, (float) cost[s]);
		}
		while (previous[s] >= 0) {
			int p = previous[s];
			int u = stateVertex(p);
			pathEdges.add(edges.get(previousEdge[s]));
			pathVertices.add(vertices.get(u));
			if (remaining != null) {
				remaining.put(vertices.get(u), (float) cost[p]);
			}
			s = p;
		}
		return new Path(pathVertices, pathEdges);
	}

	/**
	 * The same path as getPath, from the nearest origin to the vertex.
	 */
	Path getPathFromOrigin(GraphVertex vertex) {
		Path path = getPath(vertex, null);
		if (path == null) {
			return null;
		}
		List<GraphVertex> pathVertices = new ArrayList<>(path.getVertices());
		List<GraphEdge> pathEdges = new ArrayList<>(path.getEdges());
		Collections.reverse(pathVertices);
		Collections.reverse(pathEdges);
		return new Path(pathVertices, pathEdges);
	}

	private int originState(int v) {
		return edgeStates ? 2 * edges.size() + v : v;
	}

	private int stateVertex(int s) {
		if (!edgeStates) {
			return s;
		}
		if (s >= 2 * edges.size()) {
			return s - 2 * edges.size();
		}
		int e = s / 2;
		return (s & 1) == 1 ? edgeEnd[e] : edgeStart[e];
	}

	/**
	 * The edge the state was reached by, -1 for a vertex state or an origin.
	 */
	private int stateEdge(int s) {
		return edgeStates && s < 2 * edges.size() ? s / 2 : -1;
	}

	private int bestState(GraphVertex vertex) {
		Integer vi = vertexIndex.get(vertex);
		if (vi == null) {
			return -1;
		}
		int v = vi;
		if (!edgeStates) {
			return cost[v] < Double.POSITIVE_INFINITY ? v : -1;
		}
		int best = -1;
		double bestCost = Double.POSITIVE_INFINITY;
		int o = originState(v);
		if (cost[o] < bestCost) {
			best = o;
			bestCost = cost[o];
		}
		for (int e : vertexEdges[v]) {
			int s = 2 * e + (edgeEnd[e] == v ? 1 : 0);
			if (cost[s] < bestCost) {
				best = s;
				bestCost = cost[s];
			}
		}
		return best;
	}

	private double stepCost(int in, int v, int e, int w) {
		switch (type) {
		case Depth:
			return 1;
		case Angular:
			if (in < 0) {
				return 0;
			}
			int u = edgeStart[in] == v ? edgeEnd[in] : edgeStart[in];
			return turn(u, v, w);
		case Metric:
		default:
			return distance(v, w);
		}
	}

	private double distance(int a, int b) {
		double dx = positions[3 * b] - positions[3 * a];
		double dy = positions[3 * b + 1] - positions[3 * a + 1];
		double dz = positions[3 * b + 2] - positions[3 * a + 2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * The angle between the directions u to v and v to w, 0 to pi; 0 where either has no length.
	 */
	private double turn(int u, int v, int w) {
		double ax = positions[3 * v] - positions[3 * u];
		double ay = positions[3 * v + 1] - positions[3 * u + 1];
		double az = positions[3 * v + 2] - positions[3 * u + 2];
		double bx = positions[3 * w] - positions[3 * v];
		double by = positions[3 * w + 1] - positions[3 * v + 1];
		double bz = positions[3 * w + 2] - positions[3 * v + 2];
		double la = Math.sqrt(ax * ax + ay * ay + az * az);
		double lb = Math.sqrt(bx * bx + by * by + bz * bz);
		if (la == 0 || lb == 0) {
			return 0;
		}
		double cos = (ax * bx + ay * by + az * bz) / (la * lb);
		return Math.acos(Math.max(-1, Math.min(1, cos)));
	}
}
