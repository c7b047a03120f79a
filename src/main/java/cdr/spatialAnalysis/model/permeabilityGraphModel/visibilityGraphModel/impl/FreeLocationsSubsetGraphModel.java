/*
 * Visibility graph model whose builder is given a chosen collection of free locations at
 * construction, so graph building works from that subset.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl.FreeLocationsSubsetGraphBuilder;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.VisibilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.Collection;

public class FreeLocationsSubsetGraphModel extends VisibilityGraphModel {

	public FreeLocationsSubsetGraphModel(PermeabilityModel permeabilityModel,
			Collection<FreePermeabilityLocation> subsetFreeLocations) {
		// The collection is passed to the builder unchanged; how the builder uses it later is left
		// to that builder.
		super(permeabilityModel, new FreeLocationsSubsetGraphBuilder(subsetFreeLocations));
	}

}
