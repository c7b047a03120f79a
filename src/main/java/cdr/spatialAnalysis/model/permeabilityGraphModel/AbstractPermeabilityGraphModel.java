/*
 * Builds a permeability graph from a permeability model. A fresh graph is created, each model
 * layer is built and attached in index order, and then each model link connects its start and end
 * locations. Subclasses supply graph creation, layer building, attaching, replacing and linking.
 * The graph is built lazily on the first getPermeabilityGraph call.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraphLayer;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityLink;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

public abstract class AbstractPermeabilityGraphModel implements PermeabilityGraphModel {
    private final PermeabilityModel model;
    private PermeabilityGraph graph;
    
    /**
     * Set to true before updateModel runs, so a call back into getPermeabilityGraph during
     * building returns the graph in progress instead of starting another build.
     */
    private boolean initialised = false;
    
    
    public AbstractPermeabilityGraphModel (PermeabilityModel model) {
	this.model = model;
    }
    
    
    
    @Override
    public void updateModel () {
	// Replaces any previous graph outright; every layer is attached before any link is connected.
	graph = createPermeabilityGraph ();
	
	for (PermeabilityLayer layer : model.iterableLayers ()) {
	    addLayer (layer);
	}
	
	for (PermeabilityLink link : model.iterableLinks ()) {
	    connectLayers (link.getStart (), link.getEnd ());
	}
    }
    
    @Override
    public void addLayer (PermeabilityLayer layer) {
	// The index must equal the current layer count: with 3 layers present, only index 3 is
	// accepted. The graph is null until updateModel has run.
	if (graph.getLayers () != layer.getIndex ()) {
	    throw new IllegalArgumentException ("Layers have to be added in order");
	}
	
	addLayer (graph, buildLayer (layer));
    }
    
    
    @Override
    public void updateLayer (PermeabilityLayer layer) {
	// Only existing indices are accepted: with 3 layers present, indices 0 to 2 pass and 3 throws.
	if (graph.getLayers () <= layer.getIndex ()) {
	    throw new IllegalArgumentException ("Tried to update layer without adding it first");
	}
	
	setLayer (graph, buildLayer (layer));
    }
    
    

    
    @Override
    public PermeabilityGraph getPermeabilityGraph () {
	if (!initialised) {
	    initialised = true;
	    updateModel ();
	}
	
	return graph;
    }
    
    
    
    
    
    /**
     * Goes through getPermeabilityGraph so the graph is built on first use.
     */
    protected PermeabilityGraphLayer getPermeabilityGraphLayer (int layer) {
	return getPermeabilityGraph ().getLayer (layer);
    }
    
    
    
    
    
    
    protected abstract PermeabilityGraphLayer buildLayer (PermeabilityLayer layer);
    protected abstract void connectLayers (PermeabilityLocation start, PermeabilityLocation end);
    protected abstract PermeabilityGraph createPermeabilityGraph ();
    
    protected abstract void addLayer (PermeabilityGraph graph, PermeabilityGraphLayer layer);
    protected abstract void setLayer (PermeabilityGraph graph, PermeabilityGraphLayer layer);
    

}
