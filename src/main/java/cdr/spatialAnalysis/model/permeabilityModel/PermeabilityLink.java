/*
 * A connection between two permeability locations, given as a start and an end.
 */
package cdr.spatialAnalysis.model.permeabilityModel;

import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

public interface PermeabilityLink {
	PermeabilityLocation getStart();

	PermeabilityLocation getEnd();
}
