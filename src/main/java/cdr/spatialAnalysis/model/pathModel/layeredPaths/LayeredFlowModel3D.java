package cdr.spatialAnalysis.model.pathModel.layeredPaths;

import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A class containing a layered euclidean flow model.
 */

public class LayeredFlowModel3D {
    
    /** List of layer based flow models */
    private final List<FlowModel3D> layers;
    /** List of connections */
    private final List<FlowModel3D> connections;
    
    /**
     * Constructs a layered flow model object from a model.
     * 
     * @param model     permeability model
     * @param flowModel euclidean flow model
     */
    public LayeredFlowModel3D(PermeabilityModel model, FlowModel3D flowModel) {
        // The count is a capacity hint only; index i matches the i-th layer returned by
        // iterableLayers.
        this.layers = new ArrayList<FlowModel3D>(model.getLayers());
        this.connections = new ArrayList<FlowModel3D>(model.getLayers());
        
        for (PermeabilityLayer layer : model.iterableLayers()) {
            // Two views per layer, both sharing the one wrapped flow model; nothing is filtered
            // until first iteration.
            this.layers.add(new FlowModelLayer3D(flowModel, layer, false));
            this.connections.add(new FlowModelLayer3D(flowModel, layer, true));
        }
    }
    
    /**
     * Returns the number of layers.
     * 
     * @return  number of layers
     */
    public int getLayers() {
        return this.layers.size();
    }
    
    /**
     * Returns the wrapped flow model for the layer specified by index.
     * 
     * @param layer     layer index
     * @return          flow model3D
     */
    public FlowModel3D getLayer(int layer) {
        // An index outside 0 to getLayers()-1 throws IndexOutOfBoundsException.
        return this.layers.get(layer);
    }
    
    /**
     * Returns the wrapped flow model for the connections between the layer
     * and the layer above.
     * 
     * @param layer     layer index of the lower layer
     * @return          flow model3D
     */
    public FlowModel3D getConnections(int layer) {
        // Holds the edges whose lower endpoint lies in layer i and whose upper endpoint lies
        // outside it.
        return this.connections.get(layer);
    }

}
