package cdr.spatialAnalysis.model.pathModel.layeredPaths;

import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a container for multilayer distance flow models.
 */
public class LayeredDistanceFlowModel3D {
    /** The list of layers */
    private final List<DistanceFlowModel3D> layers;
    /** The list of layers which contain connections*/
    private final List<DistanceFlowModel3D> connections;
    
    /**
     * Creates a new layered distance flow model wrapper. This is achieved by
     * creating the distance flow model for each permeability layer and store 
     * them separately in two lists, one for regular layers, one for the 
     * connections between these layers.
     * 
     * @param model     the permeability model
     * @param flowModel the distance flow model to wrap.
     */
    public LayeredDistanceFlowModel3D(PermeabilityModel model, 
            DistanceFlowModel3D flowModel) {
        // The count is only a capacity hint and the list starts empty, so index i holds the view
        // for the i-th layer returned by iterableLayers.
        this.layers = new ArrayList<DistanceFlowModel3D>(model.getLayers());
        this.connections = new ArrayList<DistanceFlowModel3D>(model.getLayers());
        
        for (PermeabilityLayer layer : model.iterableLayers()) {
            // Every layer gets two views over the same wrapped model. Edge lists are built lazily,
            // so no filtering happens here.
            this.layers.add(new DistanceFlowModelLayer3D(flowModel, layer, false));
            this.connections.add(new DistanceFlowModelLayer3D(flowModel, layer, true));
        }
    }
    
    /**
     * Returns the number of layers in the container.
     * 
     * @return  the number of layers
     */
    public int getLayers() {
        // Both lists get one entry per layer, so this count also bounds getConnections.
        return this.layers.size();
    }
    
    /**
     * Returns a distance flow model for the layer with the index 
     * <code>layer</code>.
     * 
     * @param layer     the index of the layer
     * @return          a distance flow model wrapper
     */
    public DistanceFlowModel3D getLayer(int layer) {
        // An index outside 0 to getLayers()-1 throws IndexOutOfBoundsException.
        return this.layers.get(layer);
    }
    
    /**
     * Returns a distance flow model which contains all edges between the
     * layer with the index <code>layer</code> and the layer above.
     * 
     * @param layer     the index of the layer
     * @return          a distance flow model wrapper
     */
    public DistanceFlowModel3D getConnections(int layer) {
        // Holds the edges whose lower endpoint is in layer i and whose other endpoint is outside
        // it.
        return this.connections.get(layer);
    }

}
