/*
 * Connects one free location to the boundary and free locations visible from its point, as the
 * callback of a traversal started inside the location's face. Boundary edges yield candidate
 * boundary locations, which prev and first deduplicate across consecutive edges and
 * VisibilityGraphTester types. Each visited face yields its free locations as further targets.
 * Pairs of a free and a boundary location are tested only from the free side, because boundary
 * traversals ignore faces. The prev and first state ties each visitor to one traversal.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityGraphLayer;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.test.VisibilityGraphTester;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.VisibilityGeometryTester;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.visitor.VisibilityVisitor;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public class FreeLocationVisitor implements VisibilityVisitor {
	
private final VisibilityGeometryTester vt = new VisibilityGeometryTester();
	
	private final VisibilityGraphTester vgt = new VisibilityGraphTester();

	private final VisibilityGraphConfiguration configuration;
	
	/**
	 * When true, free targets lexicographically after the source are skipped, so each free pair is
	 * tested from one end only if every free location is traversed with this flag set.
	 */
	private final boolean halfSpace;
		
	private final PermeabilityLayer layer;
	
	private final VisibilityGraphLayer graphLayer;
	
	private final FreePermeabilityLocation location;

	private BoundaryPermeabilityLocation prev;
	
	private BoundaryPermeabilityLocation first;
	
	
	public FreeLocationVisitor(final VisibilityGraphConfiguration configuration,
			final PermeabilityLayer layer,
			final VisibilityGraphLayer graphLayer,
			final FreePermeabilityLocation location,
			final boolean halfSpace) {
		super();
		this.configuration = configuration;
		this.halfSpace = halfSpace;
		this.layer = layer;
		this.graphLayer = graphLayer;
		this.location = location;
	}
	
	/**
	 * No self check is needed because the source is a free location. A boundary target must pass
	 * the configuration, the wedge test and the edge-type filter.
	 */
	private void processBoundaryLocation(final Point2D vp, final Point2D r, final Point2D l, final BoundaryPermeabilityLocation otherLocation) {
		if (!configuration.includeBoundaryLocation(otherLocation)) return;
		final Point2D otherPoint = otherLocation.getPoint();
		if (vt.isOutside(vp, r, l, otherPoint)) return;
		final VisibilityEdge e = vgt.getVisibilityEdge(location, otherLocation);
		if (configuration.include(e)) graphLayer.connect(location, otherLocation, e);
	}
	
	private void processFreeLocation(final Point2D vp, final Point2D r, final Point2D l, final FreePermeabilityLocation otherLocation) {
		if (location == otherLocation) return;
		if (!configuration.includeFreeLocation(otherLocation)) return;
		
		final Point2D otherPoint = otherLocation.getPoint();
		if (halfSpace) {
			if (otherPoint.x() > vp.x()) return;
			if ((otherPoint.x() == vp.x()) && (otherPoint.y() > vp.y())) return;
		}
		// As for boundary targets, a point on either edge of the view wedge is seen.
		if (vt.isOutside(vp, r, l, otherPoint)) return;
		
		// The edge type is fixed as INTERIOR rather than classified, and configuration.include is
		// not consulted for it.
		graphLayer.connect(location, otherLocation, VisibilityEdge.INTERIOR);
	}

	@Override
	public void visitBoundaryEdge(final Mesh2D m, final Face f, final Edge e, final Point2D vp, final Point2D r, final Point2D l) {
		// With boundary locations switched off, no edges from free to boundary locations form and
		// prev and first stay null.
		if (!configuration.includeBoundaryLocations()) return;
		BoundaryPermeabilityLocation current = layer.getBoundaryLocation(e.getStartVertex());
		if (first == null) first = current;
		// A start vertex equal to the previous end was already processed, and an end vertex equal
		// to the first start closes the chain.
		if (current != prev) {
			this.processBoundaryLocation(vp, r, l, current);
		}
		current = layer.getBoundaryLocation(e.getEndVertex());
		if (current != first) this.processBoundaryLocation(vp, r, l, current);
		prev = current;
	}
	
	@Override
	public void visitFace(final Mesh2D m, final Face f, final Edge eParent, final Point2D vp, final Point2D r, final Point2D l) {
		// Free locations are looked up per face, and targets are filtered by includeFreeLocation.
		for (final FreePermeabilityLocation otherLocation : layer.iterableFreeLocations(f)) {
			this.processFreeLocation(vp, r, l, otherLocation);
		}
	}
	
	

}
