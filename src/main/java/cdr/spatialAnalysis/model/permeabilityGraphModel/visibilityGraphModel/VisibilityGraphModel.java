/*
 * Adapts the permeability-graph model to visibility graphs by handing the building of each layer
 * to a VisibilityGraphBuilder that a subclass chooses. buildLayer makes a VisibilityGraphLayer,
 * lets the builder add the layer's boundary locations, then adds every free location of the
 * permeability layer. Later single insertions go through the same builder into the already built
 * layer, while removals and layer connections go straight to the VisibilityGraph. The getter and
 * add/set overrides narrow the base types by casting, which holds because this class creates a
 * VisibilityGraph and builds only VisibilityGraphLayer instances.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraphLayer;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityGraphLayer;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.builder.VisibilityGraphBuilder;
import cdr.spatialAnalysis.model.permeabilityGraphModel.AbstractPermeabilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

public class VisibilityGraphModel extends AbstractPermeabilityGraphModel {
	/**
	 * Fixed for the model's lifetime; it is used both for bulk layer construction and for later
	 * one-off free-location insertions.
	 */
	private final VisibilityGraphBuilder builder;

	protected VisibilityGraphModel(PermeabilityModel permeabilityModel, VisibilityGraphBuilder builder) {
		super(permeabilityModel);
		this.builder = builder;
	}

	@Override
	public void addFreeLocation(FreePermeabilityLocation location) {
		// Looks the graph layer up by the location's layer index, so that layer must already be
		// built; passes false, whereas the bulk path in addFreeLocations passes true.
		builder.addFreeLocation(location.getLayer(), location,
				getPermeabilityGraphLayer(location.getLayer().getIndex()), false);
	}

	@Override
	protected PermeabilityGraphLayer buildLayer(PermeabilityLayer layer) {
		VisibilityGraphLayer visibilityGraphLayer = new VisibilityGraphLayer(layer);
		// Boundary locations go in first, so the free locations added next join a layer that
		// already holds them.
		builder.addBoundaryLocations(layer, visibilityGraphLayer);
		addFreeLocations(layer, visibilityGraphLayer);
		return visibilityGraphLayer;
	}

	@Override
	protected void connectLayers(PermeabilityLocation location1, PermeabilityLocation location2) {
		getPermeabilityGraph().connectLayers(location1, location2);
	}

	@Override
	public void removeFreeLocation(FreePermeabilityLocation location) {
		getPermeabilityGraph().removeFreeLocation(location);
	}

	@Override
	public VisibilityGraph getPermeabilityGraph() {
		// Safe to cast because createPermeabilityGraph below always returns a VisibilityGraph.
		return (VisibilityGraph) super.getPermeabilityGraph();
	}

	@Override
	public VisibilityGraphLayer getPermeabilityGraphLayer(int index) {
		return (VisibilityGraphLayer) super.getPermeabilityGraphLayer(index);
	}

	@Override
	protected PermeabilityGraph createPermeabilityGraph() {
		return new VisibilityGraph();
	}

	@Override
	protected void addLayer(PermeabilityGraph permeabilityGraph, PermeabilityGraphLayer permeabilityGraphLayer) {
		((VisibilityGraph) permeabilityGraph).addLayer((VisibilityGraphLayer) permeabilityGraphLayer);
	}

	@Override
	protected void setLayer(PermeabilityGraph permeabilityGraph, PermeabilityGraphLayer permeabilityGraphLayer) {
		((VisibilityGraph) permeabilityGraph).setLayer((VisibilityGraphLayer) permeabilityGraphLayer);
	}

	/**
	 * Adds each free location the permeability layer currently holds, with the flag set to true,
	 * during construction of a new layer.
	 */
	private void addFreeLocations(PermeabilityLayer permeabilityLayer, VisibilityGraphLayer permeabilityGraphLayer) {
		for (FreePermeabilityLocation free : permeabilityLayer.iterableFreeLocations()) {
			builder.addFreeLocation(permeabilityLayer, free, permeabilityGraphLayer, true);
		}
	}
}
