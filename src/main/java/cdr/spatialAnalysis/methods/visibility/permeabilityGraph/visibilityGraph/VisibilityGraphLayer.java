/*
 * Holds the visibility graph of one permeability layer: vertices carry PermeabilityLocation data,
 * edges carry a VisibilityEdge kind, and each vertex's 2D position is read from its location's
 * point. A map from location to vertex lets connect reuse vertices, and connect is the only way
 * vertices are added. addGraph lifts the 2D graph onto the layer's plane and copies it into a 3D
 * graph, and remove drops a free location from both map and graph.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph;

import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point;
import cdr.geometry.primitives.Point2D;
import cdr.graph.datastructure.Graph;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.euclidean.Graph2D;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.datastructure.euclidean.adapter.Graph2DAdapter;
import cdr.graph.datastructure.vertexEdgeGraph.VEGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraphLayer;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

import java.util.HashMap;
import java.util.Map;

public class VisibilityGraphLayer implements PermeabilityGraphLayer {

	private final PermeabilityLayer layer;
	private final VGraph graph;
	private final Map<PermeabilityLocation, GraphVertex> vertexMap;

	/**
	 * Adapter whose vertex positions come from the location data, so vertices cannot be moved or
	 * added from a bare point.
	 */
	private static class VGraph extends Graph2DAdapter<PermeabilityLocation, VisibilityEdge> {

		public GraphVertex addVertex(PermeabilityLocation location) {
			return getGraph().addVertex(location);
		}
		
		public PermeabilityLocation getLocation(GraphVertex vertex) {
			return getGraph().getVertexData(vertex);
		}
		
		public VisibilityEdge getVisibilityEdge(GraphEdge edge) {
			return getGraph().getEdgeData(edge);
		}
		
		public void connect(GraphVertex startVertex, GraphVertex endVertex, VisibilityEdge edge) {
			getGraph().connect(startVertex, endVertex, edge);
		}

		@Override
		public LineSegment2D getLineSegment(GraphEdge edge) {
			return new LineSegment2D(getPosition(edge.getStartVertex()), getPosition(edge.getEndVertex()));
		}
		
		public void moveVertex(GraphVertex vertex, Point position) {
			throw new UnsupportedOperationException();
		}
		
		protected Graph<PermeabilityLocation, VisibilityEdge> createGraph() {
			return new VEGraph<>();
		}

		@Override
		protected GraphVertex getVertex(Graph<PermeabilityLocation, VisibilityEdge> graph, Point2D position) {
			for (GraphVertex v : graph.iterableVertices()) {
				if (graph.getVertexData(v).getPoint().equals(position)) {
					return v;
				}
			}
			return null;
		}

		protected GraphVertex addVertex(Graph<PermeabilityLocation, VisibilityEdge> graph, Point position) {
			throw new UnsupportedOperationException("Use addVertex(PermeabilityLocation location) instead");
		}

		@Override
		protected Point2D getPoint(PermeabilityLocation vertexData) {
			return vertexData.getPoint();
		}
	}

	public VisibilityGraphLayer(PermeabilityLayer layer) {
		this.layer = layer;
		graph = new VGraph();
		vertexMap = new HashMap<>();
	}

	@Override
	public int getIndex() {
		return layer.getIndex();
	}

	@Override
	public Plane3D getPlane() {
		return layer.getPlane();
	}
	
	@Override
	public Graph2D getEuclideanGraph() {
		return graph;
	}

	@Override
	public void addGraph(Graph3D result) {
		Map<GraphVertex, GraphVertex> vertexVertexMap = 
				new HashMap<>(Math.round(graph.vertexCount() * 0.75f));
		Plane3D plane = getPlane();
		for (GraphVertex v2D : graph.getVertices(null)) {
			// Every 2D vertex becomes a new 3D vertex at its position on the layer plane; no
			// lookup merges it with a vertex already in result.
			GraphVertex v3D = result.addVertex(graph.getPosition(v2D).getPoint3D(plane));
			vertexVertexMap.put(v2D, v3D);
			for (GraphEdge e : v2D.iterableEdges()) {
				GraphVertex vOther2D = e.getOther(v2D);
				// The other endpoint is in the map only if it was visited earlier, so each edge is
				// connected once, when its second endpoint is reached.
				GraphVertex vOther3D = vertexVertexMap.get(vOther2D);
				if (vOther3D != null) {
					result.connect(v3D, vOther3D);
				}
			}
		}
	}

	@Override
	public PermeabilityLocation getLocation(GraphVertex vertex) {
		return graph.getLocation(vertex);
	}

	@Override
	public GraphVertex getVertex(PermeabilityLocation location) {
		// Returns null for a location that was never passed to connect.
		return vertexMap.get(location);
	}

	public LineSegment2D getLineSegment(GraphEdge e) {
		return graph.getLineSegment(e);
	}
	
	public Iterable<GraphEdge> iterableEdges() {
		return graph.iterableEdges();
	}
	
	public Point2D getPosition(GraphVertex vertex) {
		return graph.getPosition(vertex);
	}
	
	private GraphVertex addVertex(PermeabilityLocation location) {
		// Reuses the vertex already mapped to the location, so connecting a location twice does
		// not duplicate it.
		GraphVertex v = vertexMap.get(location);
		if (v == null) {
			v = graph.addVertex(location);
			vertexMap.put(location, v);
		}
		return v;
	}
	
	public VisibilityEdge getVisibilityEdge(GraphEdge edge) {
		return graph.getVisibilityEdge(edge);
	}
	
	public void connect(PermeabilityLocation locationA, PermeabilityLocation locationB, VisibilityEdge edge) {
		graph.connect(addVertex(locationA), addVertex(locationB), edge);
	}
	
	/**
	 * Connects with no VisibilityEdge kind, passing null as the edge data.
	 */
	public void connect(PermeabilityLocation locationA, PermeabilityLocation locationB) {
		connect(locationA, locationB, null);
	}
	
	public void remove(FreePermeabilityLocation freeLocation) {
		// Map entry and vertex are removed together so a later connect creates a new vertex
		// instead of reusing a removed one.
		GraphVertex v = vertexMap.remove(freeLocation);
		if (v != null) {
			graph.removeVertex(v);
		}
	}
}
