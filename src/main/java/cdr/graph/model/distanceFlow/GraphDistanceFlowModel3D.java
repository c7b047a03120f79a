package cdr.graph.model.distanceFlow;

import cdr.collections.iterator.UnmodifiableIterator;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.model.distance.DistanceModel;
import cdr.graph.model.flow.FlowEdge;
import cdr.graph.model.flow.FlowVertex;
import cdr.graph.model.flow.euclidean.GraphFlowModel3D;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The flow of paths over a graph in space, with each vertex's distance to its nearest sink (-1
 * where none can be reached, and for a vertex that was given no distance). Its flow edges and
 * vertices read the distances live.
 */
public class GraphDistanceFlowModel3D extends GraphFlowModel3D implements DistanceFlowModel3D {

	private final Map<GraphVertex, Float> distances = new HashMap<>();
	private float totalDistance;

	private class DistanceEdge extends GraphFlowEdge implements DistanceFlowEdge {
		DistanceEdge(GraphEdge edge) {
			super(edge);
		}

		/**
		 * The distance at the graph edge's start.
		 */
		@Override
		public float getStartDistance() {
			return getDistance(getGraphEdge().getStartVertex());
		}

		/**
		 * The distance at the graph edge's end.
		 */
		@Override
		public float getEndDistance() {
			return getDistance(getGraphEdge().getEndVertex());
		}
	}

	private class DistanceVertex extends GraphFlowVertex implements DistanceFlowVertex {
		DistanceVertex(GraphVertex vertex) {
			super(vertex);
		}

		@Override
		public float getDistance() {
			return GraphDistanceFlowModel3D.this.getDistance(getGraphVertex());
		}
	}

	public GraphDistanceFlowModel3D(Graph3D graph) {
		super(graph);
	}

	@Override
	protected GraphFlowEdge createFlowEdge(GraphEdge edge) {
		return new DistanceEdge(edge);
	}

	@Override
	protected GraphFlowVertex createFlowVertex(GraphVertex vertex) {
		return new DistanceVertex(vertex);
	}

	@Override
	public float getDistance(GraphVertex vertex) {
		Float distance = distances.get(vertex);
		return distance == null ? -1 : distance;
	}

	@Override
	public void setDistance(GraphVertex vertex, float distance) {
		distances.put(vertex, distance);
	}

	/**
	 * The largest distance of a vertex that a path passes; 0 while there is none.
	 */
	@Override
	public float getMaxDistance() {
		float max = 0;
		for (FlowVertex vertex : iterableFlowVertices()) {
			max = Math.max(max, getDistance(vertex.getGraphVertex()));
		}
		return max;
	}

	@Override
	public float getTotalDistance() {
		return totalDistance;
	}

	@Override
	public Iterable<DistanceFlowEdge> iterableDistanceFlowEdges() {
		final Iterable<FlowEdge> edges = iterableFlowEdges();
		return () -> {
			final Iterator<FlowEdge> it = edges.iterator();
			return new UnmodifiableIterator<DistanceFlowEdge>() {
				@Override
				public boolean hasNext() {
					return it.hasNext();
				}

				@Override
				public DistanceFlowEdge next() {
					return (DistanceFlowEdge) it.next();
				}
			};
		};
	}

	@Override
	public Iterable<DistanceFlowVertex> iterableDistanceFlowVertices() {
		final Iterable<FlowVertex> vertices = iterableFlowVertices();
		return () -> {
			final Iterator<FlowVertex> it = vertices.iterator();
			return new UnmodifiableIterator<DistanceFlowVertex>() {
				@Override
				public boolean hasNext() {
					return it.hasNext();
				}

				@Override
				public DistanceFlowVertex next() {
					return (DistanceFlowVertex) it.next();
				}
			};
		};
	}

	/**
	 * Adds the load along the path; the total distance grows by the load times the distance this
	 * model has at the path's first vertex, where that is not -1.
	 */
	@Override
	public void addPath(Path path, float load) {
		super.addPath(path, load);
		addTotal(path, load, this);
	}

	/**
	 * Sets the distances of the path's vertices to those of the given model, then adds the load
	 * along the path.
	 */
	@Override
	public void addPath(Path path, int load, DistanceModel pathDistanceModel) {
		for (GraphVertex vertex : path.getVertices()) {
			setDistance(vertex, pathDistanceModel.getDistance(vertex));
		}
		super.addPath(path, load);
		addTotal(path, load, pathDistanceModel);
	}

	@Override
	public void removeVertex(GraphVertex vertex) {
		super.removeVertex(vertex);
		distances.remove(vertex);
	}

	private void addTotal(Path path, float load, DistanceModel distanceModel) {
		List<GraphVertex> vertices = path.getVertices();
		if (!vertices.isEmpty()) {
			float distance = distanceModel.getDistance(vertices.get(0));
			if (distance >= 0) {
				totalDistance += load * distance;
			}
		}
	}
}
