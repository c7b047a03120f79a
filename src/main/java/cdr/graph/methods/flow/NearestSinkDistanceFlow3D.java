package cdr.graph.methods.flow;

import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.datastructure.WeightedVertex;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;
import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.graph.model.distanceFlow.GraphDistanceFlowModel3D;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The flow from sources to their nearest sinks over a graph in space. Every vertex of the graph
 * gets its cost to the nearest sink as its distance, -1 where no sink can be reached. Each source
 * that reaches a sink adds its cheapest path to that sink with the source's weight as load, and the
 * vertices of the path take their cost to the sink along that path as their distance.
 */
public class NearestSinkDistanceFlow3D {

	public NearestSinkDistanceFlow3D() {
	}

	/**
	 * Costs are path lengths. A null result yields a new model over the graph.
	 */
	public DistanceFlowModel3D nearestSinkDistanceFlowMetric(Graph3D graph, List<WeightedVertex> sources,
			List<GraphVertex> sinks, DistanceFlowModel3D result) {
		return nearestSinkDistanceFlow(graph, sources, sinks, result, EvaluatorType.Metric);
	}

	/**
	 * Costs are the sums of the turns between consecutive edges, in radians. A null result yields a
	 * new model over the graph.
	 */
	public DistanceFlowModel3D nearestSinkDistanceFlowAngular(Graph3D graph, List<WeightedVertex> sources,
			List<GraphVertex> sinks, DistanceFlowModel3D result) {
		return nearestSinkDistanceFlow(graph, sources, sinks, result, EvaluatorType.Angular);
	}

	private DistanceFlowModel3D nearestSinkDistanceFlow(Graph3D graph, List<WeightedVertex> sources,
			List<GraphVertex> sinks, DistanceFlowModel3D result, EvaluatorType type) {
		if (result == null) {
			result = new GraphDistanceFlowModel3D(graph);
		}
		PathSearch3D search = new PathSearch3D(graph, type);
		search.run(sinks);
		for (GraphVertex vertex : graph.iterableVertices()) {
			double cost = search.getCost(vertex);
			result.setDistance(vertex, cost == Double.POSITIVE_INFINITY ? -1 : (float) cost);
		}
		Map<GraphVertex, Float> along = new HashMap<>();
		for (WeightedVertex source : sources) {
			along.clear();
			Path path = search.getPath(source.getGraphVertex(), along);
			if (path == null) {
				result.setDistance(source.getGraphVertex(), -1);
				continue;
			}
			result.addPath(path, source.getWeight(), vertex -> {
				Float d = along.get(vertex);
				return d == null ? -1 : d;
			});
		}
		return result;
	}
}
