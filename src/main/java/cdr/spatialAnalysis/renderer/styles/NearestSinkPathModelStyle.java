/*
 * Holds drawing settings for nearest-sink path results. Sources and sinks each have two sizes and
 * two colours. There is also a line width range, a graph line width and colour, and an embedded
 * permeability style for the floor layers. The values are stored and returned exactly as set, with
 * no checks between them.
 */
package cdr.spatialAnalysis.renderer.styles;

import cdr.colour.Colour;
import cdr.colour.RGBColour;

public class NearestSinkPathModelStyle {
    
    //appearance of source (and sink locations)
    private float sourceSize0 = 8;
    private float sourceSize1 = 4;
    private float sinkSize0 = 8;
    private float sinkSize1 = 4;
    /**
     * Nothing ties minLineWidth to maxLineWidth, so a setter can make the minimum larger than the
     * maximum.
     */
    private float minLineWidth = 1.5f;
    private float maxLineWidth = 4f;
    private float graphLineWidth = 0.5f;
    /**
     * Source colours default to white then black, while sink colours default to the reverse, so by
     * default the two kinds of location differ.
     */
    private Colour sourceColour0 = new RGBColour(1, 1, 1, 1);
    private Colour sourceColour1 = new RGBColour(0, 0, 0, 1);
    private Colour sinkColour0 = new RGBColour(0, 0, 0, 1);
    private Colour sinkColour1 = new RGBColour(1, 1, 1, 1);
    //colour of rendered graph
    private Colour graphColour = new RGBColour(0, 0, 0, 0.2f);

    /**
     * A final instance built with its own defaults; the getter always returns this same object, so
     * changes to it persist.
     */
    final private PermeabilityModelStyle pm = new PermeabilityModelStyle(); //default style parameters

    public PermeabilityModelStyle getPermeabilityModelStyle() {
        return pm;
    }
    public void setSourceColour0(Colour sourceColour0) {
        this.sourceColour0 = sourceColour0;
    }

    public void setSourceSize0(float sourceSize0) {
        this.sourceSize0 = sourceSize0;
    }

    public void setSourceColour1(Colour sourceColour1) {
        this.sourceColour1 = sourceColour1;
    }

    public void setSourceSize1(float sourceSize1) {
        this.sourceSize1 = sourceSize1;
    }

    public void setSinkColour0(Colour sinkColour0) {
        this.sinkColour0 = sinkColour0;
    }

    public void setSinkSize0(float sinkSize0) {
        this.sinkSize0 = sinkSize0;
    }

    public void setSinkColour1(Colour sinkColour1) {
        this.sinkColour1 = sinkColour1;
    }

    public void setSinkSize1(float sinkSize1) {
        this.sinkSize1 = sinkSize1;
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

    public float getSourceSize0() {
        return sourceSize0;
    }

    public float getSourceSize1() {
        return sourceSize1;
    }

    public float getSinkSize0() {
        return sinkSize0;
    }

    public float getSinkSize1() {
        return sinkSize1;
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
    
    public Colour getSourceColour0() {
        return sourceColour0;
    }

    public Colour getSourceColour1() {
        return sourceColour1;
    }

    public Colour getSinkColour0() {
        return sinkColour0;
    }

    public Colour getSinkColour1() {
        return sinkColour1;
    }

    public Colour getGraphColour() {
        return graphColour;
    }
}
