/*
 * Five predicates steer a builder. Two switch whole location kinds on or off, two filter single
 * locations and apply to traversal sources and targets alike, and one filters edges by type.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public interface VisibilityGraphConfiguration {

	public boolean includeBoundaryLocations();
	
	public boolean includeFreeLocations();

	public boolean includeFreeLocation(FreePermeabilityLocation location);

	public boolean includeBoundaryLocation(BoundaryPermeabilityLocation location);

	public boolean include(VisibilityEdge e);
	
}
