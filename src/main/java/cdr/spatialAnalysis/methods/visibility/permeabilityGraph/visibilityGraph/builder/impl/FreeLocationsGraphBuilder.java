/*
 * Builds a graph of free locations only. Boundary locations are switched off, so
 * addBoundaryLocations returns at once and free visitors skip every boundary edge. Every free
 * location inside the mesh starts a traversal and can be a target, so all edges joined are
 * INTERIOR edges between free locations.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphBuilder;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphConfiguration;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public class FreeLocationsGraphBuilder extends VisibilityGraphBuilder {
	
	public FreeLocationsGraphBuilder() {
		super(new FreeLocationsGraphConfiguration());
	}
	
	private static class FreeLocationsGraphConfiguration implements VisibilityGraphConfiguration {
		
		@Override
		public boolean includeBoundaryLocations() {
			// This also stops FreeLocationVisitor before it looks up any boundary location.
			return false;
		}
		
		@Override
		public boolean includeFreeLocations() {
			return true;
		}

		@Override
		public boolean includeFreeLocation(FreePermeabilityLocation location) {
			return true;
		}

		@Override
		public boolean includeBoundaryLocation(BoundaryPermeabilityLocation location) {
			return false;
		}

		@Override
		public boolean include(VisibilityEdge e) {
			return true;
		}
		
	}

}
