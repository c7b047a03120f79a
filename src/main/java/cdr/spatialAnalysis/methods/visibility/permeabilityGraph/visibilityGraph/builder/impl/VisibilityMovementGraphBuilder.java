/*
 * Builds a graph over all free locations and those boundary locations that have permeability links
 * or a REFLEX angle, keeping only two edge types.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphBuilder;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphConfiguration;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.states.BoundaryAngle;

/**
 * Similar to the multiple paths builder, but only keeps contour and
 * interior visibility edges.
 */
public class VisibilityMovementGraphBuilder extends VisibilityGraphBuilder {
	
	public VisibilityMovementGraphBuilder() {
		super(new MovementGraphConfiguration());
	}
	
	private static class MovementGraphConfiguration implements VisibilityGraphConfiguration {

		@Override
		public boolean includeBoundaryLocations() {
			return true;
		}

		@Override
		public boolean includeFreeLocations() {
			return true;
		}

		@Override
		public boolean includeFreeLocation(final FreePermeabilityLocation location) {
			return true;
		}

		@Override
		public boolean includeBoundaryLocation(final BoundaryPermeabilityLocation location) {
			// A boundary location is dropped only when it lacks permeability links and is not
			// REFLEX, both as a source and as a target.
			if (!location.hasPermeabilityLinks() && location.getBoundaryAngle() != BoundaryAngle.REFLEX) return false;
			return true;
		}

		@Override
		public boolean include(final VisibilityEdge e) {
			// Applied to edges toward boundary targets after VisibilityGraphTester classifies
			// them, and any other type is discarded without connecting. Edges between free
			// locations are INTERIOR and never pass through this check.
			if (e != VisibilityEdge.CONTOUR && e != VisibilityEdge.INTERIOR) return false;
			return true;
		}
		
	}

}
