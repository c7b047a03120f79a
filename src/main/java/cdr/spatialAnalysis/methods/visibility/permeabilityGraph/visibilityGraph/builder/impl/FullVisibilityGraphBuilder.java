/*
 * Builds the fullest graph the builder supports: both location kinds are on, every location
 * passes, and every edge type returned by VisibilityGraphTester is kept.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphBuilder;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphConfiguration;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public class FullVisibilityGraphBuilder extends VisibilityGraphBuilder {

	public FullVisibilityGraphBuilder() {
		super(new FullVisibilityGraphConfiguration());
	}
	
	/**
	 * With all five predicates true, the result depends only on geometry, the half-space setting
	 * and which add calls are made.
	 */
	private static class FullVisibilityGraphConfiguration implements VisibilityGraphConfiguration {
		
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
			return true;
		}

		@Override
		public boolean include(VisibilityEdge e) {
			return true;
		}
		
	}
	
}
