/*
 * A point placed on a permeability layer: its free location, its layer, its 2D and 3D positions,
 * and the isovist seen from it.
 */
package cdr.spatialAnalysis.model.isovistModel.locations;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.spatialAnalysis.methods.visibility.isovist.PointIsovist2D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public interface IsovistLocation {
	
	public PermeabilityLayer getLayer();
	
	public PointIsovist2D getIsovist();

	public FreePermeabilityLocation getFreeLocation();

	public Point2D getPoint();

	public Point3D getPoint3D(Point3D result);
	
}
