/*
 * A concrete path location typed as a sink so that NearestSinkPathLocations keeps it apart from
 * sources.
 */
package cdr.spatialAnalysis.model.pathModel.locations;

import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public class Sink extends ConcretePathLocation {
    
    public Sink (FreePermeabilityLocation location) {
	super (location);
    }
    
}
