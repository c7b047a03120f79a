/*
 * Declares what every permeability location provides: the layer it belongs to, its 2D point, and a
 * 3D point.
 */
package cdr.spatialAnalysis.model.permeabilityModel.location;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

public interface PermeabilityLocation {

    public PermeabilityLayer getLayer();

    public Point2D getPoint();

    /**
     * The renderers pass one reused Point3D per loop to this method and use the returned value
     * directly.
     */
    public Point3D getPoint3D(Point3D point3D);
}
