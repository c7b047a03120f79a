/*
 * Combines per-layer visibility graphs, held in a list, with an InterLayerGraph that records
 * connections between locations on different layers. A layer's list position is taken to be its
 * index: setLayer and removeFreeLocation find layers by getIndex(), so layers must be added in
 * index order. getEuclideanGraph merges all layers and links into one 3D graph, and getConnections
 * lists the inter-layer links that belong to a given layer.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.datastructure.vertexEdgeGraph.euclidean.VEGraph3D;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.InterLayerGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraphLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VisibilityGraph implements PermeabilityGraph {

	private final List<VisibilityGraphLayer> graphLayers;
	private final InterLayerGraph interLayerGraph;
	
	public VisibilityGraph() {
		graphLayers = new ArrayList<>();
		interLayerGraph = new InterLayerGraph();
	}

	@Override
	public int getLayers() {
		return graphLayers.size();
	}

	@Override
	public VisibilityGraphLayer getLayer(int layer) {
		return graphLayers.get(layer);
	}
	
	@Override
	public Graph3D getEuclideanGraph(Graph3D result) {
		Graph3D graph;
		if (result == null) {
			graph = new VEGraph3D();
		} else {
			graph = result;
		}
		
		for (PermeabilityGraphLayer layer : graphLayers) {
			layer.addGraph(graph);
		}
		
		// Layer graphs are already in place here; getVertex3D resolves each link endpoint by its
		// 3D point and adds a vertex only when the graph returns none for that point.
		for (GraphVertex v : interLayerGraph.iterableVertices()) {
			GraphVertex v3D = getVertex3D(graph, v);
			for (GraphEdge e : v.iterableEdges()) {
				// Only the edge's start vertex connects it, so each inter-layer edge is added once
				// rather than from both ends.
				if (e.getStartVertex() == v) {
					GraphVertex vOther3D = getVertex3D(graph, e.getEndVertex());
					graph.connect(v3D, vOther3D);
				}
			}
		}
		
		return graph;
	}

	@Override
	public Collection<LineSegment3D> getConnections (int layer, Collection<LineSegment3D> result) {
		if (result == null) {
			result = new ArrayList<>();
		}
		for (GraphEdge edge : interLayerGraph.iterableEdges()) {
			PermeabilityLocation locationA = interLayerGraph.getLocation(edge.getStartVertex());
			PermeabilityLocation locationB = interLayerGraph.getLocation(edge.getEndVertex());
			// A link belongs to the lower of its two layer indices; a link between layers 2 and 3
			// is returned for layer 2 only.
			int min = Math.min(locationA.getLayer().getIndex(), locationB.getLayer().getIndex());
			if (min == layer) {
				result.add(new LineSegment3D(locationA.getPoint3D(null), locationB.getPoint3D(null)));
			}
		}
		
		return result;
	}
	
	public void connectLayers(PermeabilityLocation locationA, PermeabilityLocation locationB) {
		interLayerGraph.connect(locationA, locationB);
	}
	
	public void removeFreeLocation(FreePermeabilityLocation freeLocation) {
		interLayerGraph.removeVertex(freeLocation);
		// Relies on the location's layer index matching its position in graphLayers.
		graphLayers.get(freeLocation.getLayer().getIndex()).remove(freeLocation);
	}
	
	public void setLayer(VisibilityGraphLayer layer) {
		// List.set needs an element already at that index, so the layer must first have been added
		// with addLayer.
		graphLayers.set(layer.getIndex(), layer);
	}
	
	public void addLayer(VisibilityGraphLayer graphLayer) {
		graphLayers.add(graphLayer);
	}
	
	public void removeLayer(int layer) {
		graphLayers.remove(layer);
	}
	
	public void clearLayers() {
		graphLayers.clear();
	}

	private GraphVertex getVertex3D(Graph3D graph, GraphVertex v) {
		Point3D p = interLayerGraph.getLocation(v).getPoint3D(null);
		GraphVertex v3D = graph.getVertex(p);
		if (v3D == null) {
			v3D = graph.addVertex(p);
		}
		return v3D;
	}
}
