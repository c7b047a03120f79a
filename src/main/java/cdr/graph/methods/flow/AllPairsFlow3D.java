package cdr.graph.methods.flow;

import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;
import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.graph.model.flow.euclidean.GraphFlowModel3D;

import java.util.Collections;
import java.util.List;

/**
 * The flow of the cheapest paths between all pairs of locations of a graph in space: for each
 * unordered pair of entries of the location list, the cheapest path between the two adds a load of
 * 1 to every edge and vertex on it. A pair with no path between them adds nothing; two entries at
 * one vertex add 1 to that vertex.
 */
public class AllPairsFlow3D {

	public AllPairsFlow3D() {
	}

	/**
	 * Paths of least length.
	 */
	public FlowModel3D allPairsFlowMetric(Graph3D graph, List<GraphVertex> locations) {
		return allPairsFlow(graph, locations, EvaluatorType.Metric);
	}

	/**
	 * Paths of least sum of turns between consecutive edges, in radians.
	 */
	public FlowModel3D allPairsFlowAngular(Graph3D graph, List<GraphVertex> locations) {
		return allPairsFlow(graph, locations, EvaluatorType.Angular);
	}

	/**
	 * Paths of fewest edges.
	 */
	public FlowModel3D allPairsFlowDepth(Graph3D graph, List<GraphVertex> locations) {
		return allPairsFlow(graph, locations, EvaluatorType.Depth);
	}

	private FlowModel3D allPairsFlow(Graph3D graph, List<GraphVertex> locations, EvaluatorType type) {
		GraphFlowModel3D result = new GraphFlowModel3D(graph);
		if (locations.size() < 2) {
			return result;
		}
		PathSearch3D search = new PathSearch3D(graph, type);
		for (int i = 0; i < locations.size() - 1; i++) {
			search.run(Collections.singletonList(locations.get(i)));
			for (int j = i + 1; j < locations.size(); j++) {
				Path path = search.getPathFromOrigin(locations.get(j));
				if (path != null) {
					result.addPath(path, 1);
				}
			}
		}
		return result;
	}
}
