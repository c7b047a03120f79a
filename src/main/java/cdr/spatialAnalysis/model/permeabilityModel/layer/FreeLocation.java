/*
 * Holds a free point on a permeability layer as a 2D point together with the face that contains
 * it, or null when the point is outside the layer. Instances are made only through the two static
 * factories, which wrap the given point in a new ArrayPoint2D. The 3D position is computed on
 * demand from the layer's plane, so it follows that plane.
 */
package cdr.spatialAnalysis.model.permeabilityModel.layer;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.Entities;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.mesh.datastructure.Face;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public class FreeLocation implements FreePermeabilityLocation {
	private final PermeabilityLayer layer;
	private final Point2D point2D;
	private final Face face;
	
	private FreeLocation(PermeabilityLayer layer,Point2D location,Face face) {
		this.layer = layer;
		this.point2D = location;
		this.face = face;
	}

	@Override
	public PermeabilityLayer getLayer() {
		return layer;
	}

	@Override
	public Point2D getPoint() {
		return Entities.unmodifiablePoint2D(point2D);
	}

	@Override
	public Point3D getPoint3D(Point3D result) {
		// The height comes from the layer plane at the stored x and y. When result is given it is
		// overwritten and returned, so callers can reuse one point; with null, a new point is
		// made.
		float z = layer.getPlane().calculateZ(point2D.x(),point2D.y());
		if(result == null){
			result = point2D.getPoint3D(z);
		} else {
			result.setCoordinates(point2D.x(),point2D.y(),z);
		}
		return result;
	}
	

	@Override
	public boolean isInside() {
		// A location counts as inside only when a face was stored, and outside() always stores
		// null.
		if(face != null){
			return true;
		}
		return false;
	}
	

	@Override
	public Face getFace() {
		return face;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("FreeLocation { ");
		sb.append(this.point2D);
		sb.append(", inside = ");
		sb.append(isInside());
		sb.append(" }");
		return sb.toString();
	}

	public static FreePermeabilityLocation onFace(PermeabilityLayer layer,Point2D location,Face face) {
		return new FreeLocation(layer, new ArrayPoint2D(location), face);
	}

	public static FreePermeabilityLocation outside(PermeabilityLayer layer,Point2D location) {
		return new FreeLocation(layer, new ArrayPoint2D(location), null);
	}
	
}
