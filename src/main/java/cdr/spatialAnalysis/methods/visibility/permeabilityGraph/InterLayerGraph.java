/*
 * Keeps a graph of connections between permeability locations, where each vertex carries its
 * location, plus a hash map from location back to vertex. Callers connect locations, and the map
 * lets a location reuse its vertex. The removal and clear methods update graph and map together so
 * neither keeps vertices the other has dropped.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph;

import cdr.graph.datastructure.Graph;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.vertexEdgeGraph.VEGraph;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

import java.util.HashMap;
import java.util.Map;

public class InterLayerGraph {
	
	private final Graph<PermeabilityLocation, Object> graph;
	private final Map<PermeabilityLocation, GraphVertex> vertexMap;
	
	public InterLayerGraph() {
		graph = new VEGraph<>();
		vertexMap = new HashMap<>();
	}
	
	/**
	 * Both endpoints are created on demand through getVertex, so connecting a location seen before
	 * reuses its vertex.
	 */
	public void connect (PermeabilityLocation locationA, PermeabilityLocation locationB) {
		connect(getVertex(locationA), getVertex(locationB));
	}
	
	public Iterable<GraphVertex> iterableVertices() {
		return graph.iterableVertices();
	}
	
	public Iterable<GraphEdge> iterableEdges() {
		return graph.iterableEdges();
	}
	
	public PermeabilityLocation getLocation(GraphVertex vertex) {
		return graph.getVertexData(vertex);
	}
	
	public GraphVertex getVertex(PermeabilityLocation location) {
		GraphVertex vertex = vertexMap.get(location);
		if (vertex == null) {
			vertex = addVertex(location);
		}
		return vertex;
	}
	
	/**
	 * Always adds a fresh vertex and replaces any map entry for the location; getVertex is the
	 * path that reuses an existing one.
	 */
	public GraphVertex addVertex(PermeabilityLocation location) {
		GraphVertex vertex = graph.addVertex(location);
		vertexMap.put(location, vertex);
		return vertex;
	}
	
	public GraphEdge connect(GraphVertex vertexA, GraphVertex vertexB) {
		return graph.connect(vertexA, vertexB);
	}
	
	public void removeVertex(PermeabilityLocation location) {
		GraphVertex v = vertexMap.remove(location);
		if (v != null) {
			graph.removeVertex(v);
		}
	}
	
	public void removeVertex(GraphVertex vertex) {
		// The map is only touched when the graph reports that the vertex was removed.
		if (graph.removeVertex(vertex)) {
			// the map is keyed by location, so drop the entry that maps to this vertex
			vertexMap.values().remove(vertex);
		}
	}
	
	public boolean removeEdge(GraphEdge edge) {
		return graph.removeEdge(edge);
	}
	
	public void disconnect(GraphVertex vertexA, GraphVertex vertexB) {
		graph.disconnect(vertexA, vertexB);
	}
	
	public void clearEdges() {
		graph.clearEdges();
	}
	
	public void clear() {
		graph.clear();
		vertexMap.clear();
	}
}
