package cdr.spatialAnalysis.model.pathModel.locations;

import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

/**
 * A path location with a weight: the load its path to the nearest sink carries.
 */
public class Source extends ConcretePathLocation {
    private int weight;
    
    public Source (FreePermeabilityLocation location, int weight) {
	super (location);
	this.weight = weight;
    }
    
    public int getWeight () {
	return weight;
    }
    
    public void setWeight (int weight) {
	this.weight = weight;
    }
    
}
