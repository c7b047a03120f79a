/*
 * Visibility graph model whose layers and free-location insertions are handled by a
 * MultiplePathsVisibilityGraphBuilder.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl.MultiplePathsVisibilityGraphBuilder;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.VisibilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;

public class MultiplePathsVisibilityGraphModel extends VisibilityGraphModel {

	/**
	 * Each model owns a freshly created builder.
	 */
	public MultiplePathsVisibilityGraphModel(PermeabilityModel permeabilityModel) {
		super(permeabilityModel, new MultiplePathsVisibilityGraphBuilder());
	}

}
