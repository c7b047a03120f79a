/*
 * Represents a location at a vertex on a layer boundary. It keeps the point, the previous and next
 * boundary points, the mesh vertex and whether the corner there is reflex, straight or convex. The
 * three static factories differ only in the angle they store, so callers classify the corner
 * before creating the location. Every field except hasPermeabilityLinks is fixed at creation, and
 * that flag can be changed later through its setter.
 */
package cdr.spatialAnalysis.model.permeabilityModel.layer;

import cdr.geometry.primitives.Entities;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.mesh.datastructure.Vertex;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.states.BoundaryAngle;

public class MeshLocation implements BoundaryPermeabilityLocation {
	private final PermeabilityLayer layer;
	private final Point2D point;
	private final Point2D previous;
	private final Point2D next;
	private final Vertex vertex;
	private final BoundaryAngle boundaryAngle;
	/**
	 * Starts false, so a new location reports no links until setHasPermeabilityLinks is called.
	 */
	private boolean hasPermeabilityLinks = false;

	private MeshLocation(PermeabilityLayer layer,Point2D point,Point2D previous,Point2D next, Vertex vertex, BoundaryAngle boundaryAngle) {
		this.layer = layer;
		this.point = point;
		this.previous = previous;
		this.next = next;
		this.vertex = vertex;
		this.boundaryAngle = boundaryAngle;
	}
	
	@Override
	public Point3D getPoint3D(Point3D result) {
		// The height is read from the layer plane at the point's x and y, so the 3D point lies on
		// that plane. A given result is filled in and returned, while null makes a new point.
		float z = layer.getPlane().calculateZ(point.x(),point.y());
		if(result == null){
			result = point.getPoint3D(z);
		} else {
			result.setCoordinates(point.x(),point.y(),z);
		}
		return result;
	}   

	public void setHasPermeabilityLinks(boolean hasPermeabilityLinks) {
		this.hasPermeabilityLinks = hasPermeabilityLinks;
	}
	
	@Override
	public boolean hasPermeabilityLinks() {
		return hasPermeabilityLinks;
	}

	@Override
	public PermeabilityLayer getLayer() {
		return layer;
	}

	@Override
	public Point2D getPoint() {
		return Entities.unmodifiablePoint2D(point);
	}

	@Override
	public Point2D getPreviousBoundaryPoint() {
		return Entities.unmodifiablePoint2D(previous);
	}

	@Override
	public Point2D getNextBoundaryPoint() {
		return Entities.unmodifiablePoint2D(next);
	}

	@Override
	public Vertex getVertex() {
		return vertex;
	}

	@Override
	public BoundaryAngle getBoundaryAngle() {
		return boundaryAngle;
	}

	
	/**
	 * Only the point and the angle are printed; the neighbouring points and the vertex are left
	 * out.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("MeshLocation { ");
		sb.append(this.point);
		sb.append(", angle = ");
		sb.append(this.boundaryAngle);
		sb.append(" }");
		return sb.toString();
	}

	/**
	 * The private constructor does no checks, so the caller chooses the factory whose angle
	 * matches the corner formed by previous, location and next.
	 */
	public static BoundaryPermeabilityLocation reflexLocation(PermeabilityLayer layer,Point2D location,Point2D previous,Point2D next, Vertex vertex) {
		return new MeshLocation(layer,location, previous, next, vertex, BoundaryAngle.REFLEX);
	}

	public static BoundaryPermeabilityLocation straightLocation(PermeabilityLayer layer,Point2D location,Point2D previous,Point2D next, Vertex vertex) {
		return new MeshLocation(layer,location, previous, next, vertex, BoundaryAngle.STRAIGHT);
	}

	public static BoundaryPermeabilityLocation convexLocation(PermeabilityLayer layer,Point2D location,Point2D previous,Point2D next, Vertex vertex) {
		return new MeshLocation(layer,location, previous, next, vertex, BoundaryAngle.CONVEX);
	}

}
