/*
 * Forwards both creator calls unchanged to a wrapped creator, so a subclass can build another
 * creator in its constructor, pass it to super and reuse its layer count and order.
 */
package cdr.spatialAnalysis.model.permeabilityModel.creator;

import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

public class PermeabilityLayerCreatorDecorator implements PermeabilityLayerCreator {
	private final PermeabilityLayerCreator creator;
	
	protected PermeabilityLayerCreatorDecorator(PermeabilityLayerCreator creator){
		this.creator = creator;
	}
	
	@Override
	public int getLayers() {
		return creator.getLayers();
	}

	@Override
	public PermeabilityLayer createLayer(int index) {
		return creator.createLayer(index);
	}

}
