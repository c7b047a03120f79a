/*
 * Visibility graph model whose layers are built by a FreeLocationsGraphBuilder; everything else
 * comes from VisibilityGraphModel.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl.FreeLocationsGraphBuilder;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.VisibilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;

public class FreeLocationsGraphModel extends VisibilityGraphModel {

	/**
	 * Each model instance gets its own new builder.
	 */
	public FreeLocationsGraphModel(PermeabilityModel permeabilityModel) {
		super(permeabilityModel, new FreeLocationsGraphBuilder());
	}

}
