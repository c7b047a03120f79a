/*
 * Contract for a layered permeability graph: layers fetched by index, inter-layer links listed as
 * 3D segments, everything exported as one 3D graph.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph;

import cdr.geometry.primitives.LineSegment3D;
import cdr.graph.datastructure.euclidean.Graph3D;

import java.util.Collection;

public interface PermeabilityGraph {
	
	Collection<LineSegment3D> getConnections (int layer, Collection<LineSegment3D> result);
	int getLayers();
	PermeabilityGraphLayer getLayer(int layer);
	Graph3D getEuclideanGraph(Graph3D result);
}
