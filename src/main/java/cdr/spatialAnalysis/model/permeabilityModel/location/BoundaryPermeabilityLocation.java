/*
 * Declares a permeability location on a boundary, giving its mesh vertex, the neighbouring
 * boundary points on each side, the angle class and whether it has permeability links.
 */
package cdr.spatialAnalysis.model.permeabilityModel.location;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Vertex;
import cdr.spatialAnalysis.model.permeabilityModel.states.BoundaryAngle;

public interface BoundaryPermeabilityLocation extends PermeabilityLocation {

    public Vertex getVertex();

    public Point2D getNextBoundaryPoint();

    public Point2D getPreviousBoundaryPoint();

    public BoundaryAngle getBoundaryAngle();

    public boolean hasPermeabilityLinks();
}
