/*
 * Visibility graph model using a VisibilityMovementGraphBuilder for building layers and inserting
 * free locations.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl.VisibilityMovementGraphBuilder;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.VisibilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;

public class VisibilityMovementGraphModel extends VisibilityGraphModel {

	/**
	 * The builder is created here and never replaced.
	 */
	public VisibilityMovementGraphModel(PermeabilityModel permeabilityModel) {
		super(permeabilityModel, new VisibilityMovementGraphBuilder());
	}

}
