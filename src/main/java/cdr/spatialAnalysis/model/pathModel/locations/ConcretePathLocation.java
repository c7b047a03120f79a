/*
 * A path location that takes its layer and coordinates from a replaceable free permeability
 * location and stores the graph vertex resolved for it. The vertex stays null until setVertex is
 * called. Replacing the free location leaves the stored vertex unchanged.
 */
package cdr.spatialAnalysis.model.pathModel.locations;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphVertex;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public class ConcretePathLocation implements PathLocation {
    /**
     * Must be non-null for getLayer, getPoint and getPoint3D, which dereference it directly.
     */
    private FreePermeabilityLocation location;
    private GraphVertex vertex;
    
    public ConcretePathLocation (FreePermeabilityLocation location) {
	this.location = location;
    }
    
    
    @Override
    public PermeabilityLayer getLayer () {
	return location.getLayer ();
    }
    
    @Override
    public void setFreeLocation (FreePermeabilityLocation location) {
	this.location = location;
    }
    
    @Override
    public FreePermeabilityLocation getFreeLocation () {
	return location;
    }
    
    
    @Override
    public Point2D getPoint () {
	return location.getPoint ();
    }
    
    @Override
    public Point3D getPoint3D (Point3D point) {
	return location.getPoint3D (point);
    }
    
    
    
    @Override
    public void setVertex (GraphVertex vertex) {
	this.vertex = vertex;
    }

    @Override
    public GraphVertex getGraphVertex () {
	// Null until setVertex has been called.
	return vertex;
    }
    
}
