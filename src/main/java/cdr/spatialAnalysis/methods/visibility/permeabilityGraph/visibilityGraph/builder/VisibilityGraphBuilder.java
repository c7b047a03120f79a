/*
 * Drives graph construction: each add call runs one visibility traversal from a source location,
 * with a new visitor that writes edges into the given graph layer. The configuration filters
 * sources here, and targets and edge types in the visitors. Edges between boundary locations come
 * only from addBoundaryLocations, and edges of free locations only from addFreeLocation, so a
 * complete graph needs both.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityGraphLayer;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.visitor.VisibilityPolygonTraversal;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public class VisibilityGraphBuilder {

	private final VisibilityGraphConfiguration configuration;
	
	private final VisibilityPolygonTraversal traversal = new VisibilityPolygonTraversal();
	
	public VisibilityGraphBuilder(final VisibilityGraphConfiguration configuration) {
		this.configuration = configuration;
	}
	
	public void addFreeLocation(final PermeabilityLayer layer, final FreePermeabilityLocation location, final VisibilityGraphLayer graphLayer, final boolean halfSpace) {
		if ((!configuration.includeFreeLocations()) || (!configuration.includeFreeLocation(location))) return;
		// A location that is not inside has no face to start the traversal from, so it adds no
		// edges.
		if (!location.isInside()) return;
		traversal.vptInside(layer.getMesh2D(), location.getFace(), location.getPoint(),
				new FreeLocationVisitor(configuration, layer, graphLayer, location, halfSpace));
		
	}
	
	public void addBoundaryLocations(final PermeabilityLayer layer, final VisibilityGraphLayer graphLayer) {
		if (!configuration.includeBoundaryLocations()) return;
		for (final BoundaryPermeabilityLocation location : layer.iterableBoundaryLocations()) {
			if (configuration.includeBoundaryLocation(location)) {
				// Each source gets its own visitor because a visitor's dedup state belongs to one
				// traversal.
				traversal.vptVertex(layer.getMesh2D(), location.getVertex(), new BoundaryLocationVisitor(configuration, layer, graphLayer, location));
			}
		}
	}
	
	

}
