/*
 * Visibility graph model built with a FullVisibilityGraphBuilder; construction, insertion and
 * removal follow VisibilityGraphModel.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.impl.FullVisibilityGraphBuilder;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.VisibilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;

public class FullVisibilityGraphModel extends VisibilityGraphModel {

	/**
	 * A new builder is created for every model.
	 */
	public FullVisibilityGraphModel(PermeabilityModel permeabilityModel) {
		super(permeabilityModel, new FullVisibilityGraphBuilder());
	}

}
