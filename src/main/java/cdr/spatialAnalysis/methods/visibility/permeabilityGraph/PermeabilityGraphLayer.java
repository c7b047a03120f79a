/*
 * Contract for one layer of a permeability graph: its index and plane, a 2D graph of its
 * locations, lookup between locations and vertices, and copying itself into a 3D graph.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph;

import cdr.geometry.primitives.Plane3D;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.euclidean.Graph2D;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

public interface PermeabilityGraphLayer {
	
	int getIndex();
	
	Graph2D getEuclideanGraph();
	Plane3D getPlane();
	void addGraph(Graph3D graph);
	
	PermeabilityLocation getLocation(GraphVertex vertex);
	GraphVertex getVertex(PermeabilityLocation location);
}
