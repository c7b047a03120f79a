/*
 * Colour map that turns a fraction into a grey. The superclass is given the input range 0..1 and
 * the output range minBrightness..maxBrightness, and createColour sets red, green and blue all to
 * the float it receives.
 */
package cdr.spatialAnalysis.renderer.styles;

import cdr.colour.Colour;
import cdr.colour.RGBColour;
import cdr.colour.scale.LinearInterpolationColourMap;

public class PermeabilityModelGradientBrightnessMap extends LinearInterpolationColourMap.SimpleFloat {

    public PermeabilityModelGradientBrightnessMap(float minBrightness, float maxBrightness) {
        super(0f, 1f, minBrightness, maxBrightness);
    }

    protected Colour createColour(float value) {
        return new RGBColour(value, value, value);
    }

}
