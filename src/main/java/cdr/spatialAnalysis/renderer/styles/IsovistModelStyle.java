/*
 * Wraps a permeability style whose layer fill is replaced by a constant brightness of 1.0, so
 * every layer gets the same fill regardless of its height.
 */
package cdr.spatialAnalysis.renderer.styles;

public class IsovistModelStyle {
    
    final private PermeabilityModelStyle pm = new PermeabilityModelStyle();

    public IsovistModelStyle() {
        pm.setPermeabilityFillColour(new PermeabilityModelSingleBrightnessMap(1.0f));

    }
    
    public PermeabilityModelStyle getPermeabilityModelStyle() {
        return pm;
       
    }
}
