/*
 * A point on a permeability layer whose position comes from a free permeability location and which
 * can hold the graph vertex resolved for that position.
 */
package cdr.spatialAnalysis.model.pathModel.locations;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphVertex;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public interface PathLocation {
    
    public PermeabilityLayer getLayer ();
    
    public void setVertex (GraphVertex vertex);
    public GraphVertex getGraphVertex ();
    
    public void setFreeLocation (FreePermeabilityLocation location);
    public FreePermeabilityLocation getFreeLocation ();
    
    public Point2D getPoint ();
    /**
     * In ConcretePathLocation, dest goes straight to the free location; callers pass one reused
     * instance across many calls.
     */
    public Point3D getPoint3D (Point3D dest);
    
}
