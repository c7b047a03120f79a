/*
 * Restricts a free-location graph to a subset given by the caller. Boundary locations and their
 * edges are off entirely, and every edge type is kept.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphBuilder;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphConfiguration;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The subset decides which free locations start a traversal and which can become edge targets, so
 * only free locations of the subset are joined.
 */
public class FreeLocationsSubsetGraphBuilder extends VisibilityGraphBuilder {

	public FreeLocationsSubsetGraphBuilder(final Collection<FreePermeabilityLocation> include) {
		super(new FreeLocationsSubsetGraphConfiguration(include));
	}
	
	private static class FreeLocationsSubsetGraphConfiguration implements VisibilityGraphConfiguration {
		
		private final Set<FreePermeabilityLocation> include;
		
		/**
		 * The collection is copied into a HashSet, so later changes to the caller's collection do
		 * not alter the subset. A null collection throws NullPointerException, and an empty one
		 * excludes every location, so the graph gets no edges.
		 */
		public FreeLocationsSubsetGraphConfiguration(final Collection<FreePermeabilityLocation> include) {
			this.include = new HashSet<FreePermeabilityLocation>(include);
		}
		
		@Override
		public boolean includeBoundaryLocations() {
			return false;
		}
		
		@Override
		public boolean includeFreeLocations() {
			return true;
		}

		@Override
		public boolean includeFreeLocation(final FreePermeabilityLocation location) {
			// Membership uses the locations' equals and hashCode. A source outside the subset
			// starts no traversal, and a target outside it is skipped before the half-space and
			// wedge tests.
			return include.contains(location);
		}

		@Override
		public boolean includeBoundaryLocation(final BoundaryPermeabilityLocation location) {
			return false;
		}

		@Override
		public boolean include(final VisibilityEdge e) {
			return true;
		}
		
	}
	
}
