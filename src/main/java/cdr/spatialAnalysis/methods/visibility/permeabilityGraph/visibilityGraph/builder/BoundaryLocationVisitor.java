/*
 * Connects one boundary location to the other boundary locations it can see. It acts as the
 * callback of a traversal started at that location's mesh vertex. For each visible boundary edge,
 * the edge's two end locations become candidates, and process filters them and types the pair with
 * VisibilityGraphTester before connecting. prev and first carry state across calls and are never
 * reset, so each visitor serves one traversal.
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

public class BoundaryLocationVisitor implements VisibilityVisitor {
	
	private final VisibilityGeometryTester vt = new VisibilityGeometryTester();
	
	private final VisibilityGraphTester vgt = new VisibilityGraphTester();
	
	private final VisibilityGraphConfiguration configuration;
	
	private final PermeabilityLayer layer;
	
	private final VisibilityGraphLayer graphLayer;
	
	private final BoundaryPermeabilityLocation location;
	
	private BoundaryPermeabilityLocation prev;
	
	private BoundaryPermeabilityLocation first;
	
	public BoundaryLocationVisitor(final VisibilityGraphConfiguration configuration,
			final PermeabilityLayer layer,
			final VisibilityGraphLayer graphLayer,
			final BoundaryPermeabilityLocation location) {
		this.configuration = configuration;
		this.layer = layer;
		this.graphLayer = graphLayer;
		this.location = location;
	}
	
	/**
	 * Checks run in order: self, configuration, half-space, then the wedge test. The half-space
	 * keeps only targets not lexicographically after vp, so when every location is traversed each
	 * pair is tested from one end only. For example, from (2,1) the target (3,0) is skipped, but
	 * the traversal from (3,0) reaches (2,1) since 2 < 3.
	 */
	private void process(final Point2D vp, final Point2D r, final Point2D l, final BoundaryPermeabilityLocation otherLocation) {
		if (location == otherLocation) return;
		if (!configuration.includeBoundaryLocation(otherLocation)) return;
		final Point2D otherPoint = otherLocation.getPoint();
		if (otherPoint.x() > vp.x()) return;
		if ((otherPoint.x() == vp.x()) && (otherPoint.y() > vp.y())) return;
		if (vt.isOutside(vp, r, l, otherPoint)) return;
		final VisibilityEdge e = vgt.getVisibilityEdge(location, otherLocation);
		if (configuration.include(e)) graphLayer.connect(location, otherLocation, e);
	}
	
	@Override
	public void visitBoundaryEdge(final Mesh2D m, final Face f, final Edge e, final Point2D vp, final Point2D r, final Point2D l) {
		
		// Locate start vertex		
		BoundaryPermeabilityLocation otherLocation = layer.getBoundaryLocation(e.getStartVertex());
		
		// Keeps the first start vertex so that the end vertex closing a chain is not tried twice.
		// With edges A-B, B-C, C-A, each of A, B and C is processed once.
		if (first == null) first = otherLocation;
		
		if (otherLocation != prev) this.process(vp, r, l, otherLocation);
		
		// Locate end vertex
		otherLocation = layer.getBoundaryLocation(e.getEndVertex());

		if (otherLocation != first) this.process(vp, r, l, otherLocation);
		
		prev = otherLocation;
			
	}

	/**
	 * Faces are ignored, so free locations never become targets here; links between free and
	 * boundary locations come from FreeLocationVisitor.
	 */
	@Override
	public void visitFace(final Mesh2D m, final Face f, final Edge eParent, final Point2D vp, final Point2D r, final Point2D l) {
	}

}
