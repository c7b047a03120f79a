/*
 * Builds a graph with all free locations and a reduced set of boundary locations, keeping every
 * edge type.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphBuilder;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphConfiguration;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.states.BoundaryAngle;

public class MultiplePathsVisibilityGraphBuilder extends VisibilityGraphBuilder{
	
	public MultiplePathsVisibilityGraphBuilder() {
		super(new MPVisibilityGraphConfiguration());
	}

	/**
	 * Being public and static, it can be created without this builder and passed to the
	 * VisibilityGraphBuilder constructor.
	 */
	public static class MPVisibilityGraphConfiguration implements VisibilityGraphConfiguration {
		
		@Override
		public boolean includeBoundaryLocations() {
			return true;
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
			// A boundary location is dropped only if it has no permeability links and its angle is
			// not REFLEX, both as a source and as a target. For example, a REFLEX vertex without
			// links is kept, while a vertex without links at any other angle is dropped.
			if (!location.hasPermeabilityLinks() && location.getBoundaryAngle() != BoundaryAngle.REFLEX) return false;
			return true;
		}

		@Override
		public boolean include(VisibilityEdge e) {
			return true;
		}
		
	}
}
