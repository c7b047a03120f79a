package cdr.spatialAnalysis.model.permeabilityModel.creator;

import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

/**
* The PermeabilityLayerCreator defines the methods needed to create permeability layers.
* A permeability layer can be created using a polygon or using a mesh.
* 
* 
*/
public interface PermeabilityLayerCreator {
	/**
	 * Gets the number of layers to be created.
	 * @return the layer amount
	 */
	public int getLayers();
	
	/**
	 * Creates the layer specified by the index.
	 * It assumes the index is between 0 and the layers amount defined in {@link #getLayers()};
	 * @param index the layer index
	 * @return the created layer
	 */
	public PermeabilityLayer createLayer(int index);
}
