/*
 * A colour map whose output range has both ends set to one brightness, so the linear map produces
 * that same grey wherever the fraction falls in 0..1.
 */
package cdr.spatialAnalysis.renderer.styles;

import cdr.colour.Colour;
import cdr.colour.RGBColour;
import cdr.colour.scale.LinearInterpolationColourMap;

public class PermeabilityModelSingleBrightnessMap extends LinearInterpolationColourMap.SimpleFloat {

    public PermeabilityModelSingleBrightnessMap(float brightness) {
        super(0f, 1f, brightness, brightness);
    }

    protected Colour createColour(float value) {
        return new RGBColour(value, value, value);
    }

}
