/*
 * Contract for keeping a permeability graph in step with its model. Implementations add or rebuild
 * single layers, add or remove free locations, rebuild the whole graph, and return the resulting
 * graph.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel;

import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public interface PermeabilityGraphModel {
    
    public void updateLayer (PermeabilityLayer layer);
    public void addLayer (PermeabilityLayer layer);
    
    public void addFreeLocation (FreePermeabilityLocation location);
    public void removeFreeLocation (FreePermeabilityLocation location);
    
    public void updateModel ();
    
    
    public PermeabilityGraph getPermeabilityGraph ();
}
