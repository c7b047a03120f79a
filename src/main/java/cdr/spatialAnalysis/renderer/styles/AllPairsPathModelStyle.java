/*
 * Holds drawing settings for all-pairs path results: two sizes and two colours for locations, a
 * minimum and maximum line width, a graph line width and colour, and an embedded permeability
 * style for the floor layers. Every field is a plain value with a getter and a setter.
 */
package cdr.spatialAnalysis.renderer.styles;

import cdr.colour.Colour;
import cdr.colour.RGBColour;

public class AllPairsPathModelStyle {

    //appearance of locations
    private float locationSize0 = 8;
    /**
     * The setters store values exactly as given, so nothing keeps minLineWidth below maxLineWidth
     * or keeps the sizes positive.
     */
    private float locationSize1 = 4;
    private float minLineWidth = 1.5f;
    private float maxLineWidth = 4f;
    private float graphLineWidth = 0.5f;
    /**
     * The two location colours default to opposites, white and black, both with 1 as the fourth
     * component.
     */
    private Colour locationColour0 = new RGBColour(1, 1, 1, 1);
    private Colour locationColour1 = new RGBColour(0, 0, 0, 1);
    //colour of rendered graph
    private Colour graphColour = new RGBColour(0, 0, 0, 0.2f);

    /**
     * Created here and never replaced, so the getter always returns this same instance, and
     * callers adjust the floor style by changing it in place.
     */
    final private PermeabilityModelStyle pm = new PermeabilityModelStyle(); //default style parameters

    public PermeabilityModelStyle getPermeabilityModelStyle() {
        return pm;
    }
    
    public void setLocationColour0(Colour locationColour0) {
        this.locationColour0 = locationColour0;
    }

    public void setLocationSize0(float locationSize0) {
        this.locationSize0 = locationSize0;
    }

    public void setLocationColour1(Colour locationColour1) {
        this.locationColour1 = locationColour1;
    }

    public void setLocationSize1(float locationSize1) {
        this.locationSize1 = locationSize1;
    }

    public void setMinLineWidth(float minLineWidth) {
        this.minLineWidth = minLineWidth;
    }

    public void setMaxLineWidth(float maxLineWidth) {
        this.maxLineWidth = maxLineWidth;
    }

    public void setGraphLineWidth(float graphLineWidth) {
        this.graphLineWidth = graphLineWidth;
    }

    public void setGraphColour(Colour graphColour) {
        this.graphColour = graphColour;
    }

    public float getLocationSize0() {
        return locationSize0;
    }

    public float getLocationSize1() {
        return locationSize1;
    }

    public float getMinLineWidth() {
        return minLineWidth;
    }

    public float getMaxLineWidth() {
        return maxLineWidth;
    }

    public float getGraphLineWidth() {
        return graphLineWidth;
    }

    public Colour getLocationColour0() {
        return locationColour0;
    }

    public Colour getLocationColour1() {
        return locationColour1;
    }

    public Colour getGraphColour() {
        return graphColour;
    }
}
