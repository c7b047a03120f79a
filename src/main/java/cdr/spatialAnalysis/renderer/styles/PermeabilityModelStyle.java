/*
 * Holds the mutable settings that the permeability renderer reads: line widths and colours for the
 * boundary, the island (obstacle) contours and the connections, an optional stipple for the
 * boundary, and a colour map for layer fill. Setters store values exactly as given and getters
 * return them; the fill colour is the only value that is computed.
 */
package cdr.spatialAnalysis.renderer.styles;

import cdr.colour.Colour;
import cdr.colour.RGBColour;
import cdr.colour.scale.ColourMap;

public class PermeabilityModelStyle {

    private float islandLineWidth = 0.5f;
    private float boundaryLineWidth = 0.5f;
    private float connectionLineWidth = 0.5f;
    private Colour islandLineColour = new RGBColour(0, 0, 0, 0.5f);
    private Colour connectionColour = new RGBColour(0, 0, 0, 0.2f);
    private Colour boundaryColour = new RGBColour(0, 0, 0, 0.5f);
    /**
     * By default a layer at fraction 0 fills with grey 0.9 and one at fraction 1 with grey 0.98,
     * so higher layers come out slightly lighter.
     */
    private ColourMap<Float> modelFillColour = new PermeabilityModelGradientBrightnessMap(0.9f, 0.98f);
    private boolean boundaryStipple = false;
    /**
     * Passed to glLineStipple as the pattern, with boundaryStippleSize as the repeat factor. Both
     * take effect only while boundaryStipple is true.
     */
    private short boundaryStipplePattern = (short) 0xAAAA;
    private int boundaryStippleSize = 2;

    public void setPermeabilityFillColour(ColourMap<Float> modelFillColour) {
        this.modelFillColour = modelFillColour;
    }

    public void setIslandLineColour(Colour islandLineColour) {
        this.islandLineColour = islandLineColour;
    }

    public void setIslandLineWidth(float islandLineWidth) {
        this.islandLineWidth = islandLineWidth;
    }

    public void setConnectionLineWidth(float connectionLineWidth) {
        this.connectionLineWidth = connectionLineWidth;
    }

    public void setBoundaryLineWidth(float boundaryLineWidth) {
        this.boundaryLineWidth = boundaryLineWidth;
    }

    public void setBoundaryColour(Colour boundaryColour) {
        this.boundaryColour = boundaryColour;
    }

    public void setConnectionColour(Colour connectionColour) {
        this.connectionColour = connectionColour;
    }

    public void setBoundaryStipple(boolean boundaryStipple) {
        this.boundaryStipple = boundaryStipple;
    }

    public void setBoundaryStipplePattern(short boundaryStipplePattern) {
        this.boundaryStipplePattern = boundaryStipplePattern;
    }

    public void setBoundaryStippleSize(int boundaryStippleSize) {
        this.boundaryStippleSize = boundaryStippleSize;
    }

    /**
     * The renderer asks for obstacle values, and these are served from the island fields, so
     * setIslandLineWidth and setIslandLineColour are what change obstacle lines.
     */
    public float getObstacleLineWidth() {
        return islandLineWidth;
    }

    public float getBoundaryLineWidth() {
        return boundaryLineWidth;
    }

    public float getConnectionLineWidth() {
        return connectionLineWidth;
    }

    /**
     * The fraction goes straight to the current map. The renderer passes a 0..1 height fraction,
     * or 0.5 when there is no model range.
     */
    public Colour getLayerFillColour(float fraction) {
        return modelFillColour.get(fraction);
    }

    public Colour getObstacleLineColour() {
        return islandLineColour;
    }

    public Colour getBoundaryColour() {
        return boundaryColour;
    }

    public Colour getConnectionColour() {
        return connectionColour;
    }

    public boolean getBoundaryStipple() {
        return boundaryStipple;
    }

    public short getBoundaryStipplePattern() {
        return boundaryStipplePattern;
    }

    public int getBoundaryStippleSize() {
        return boundaryStippleSize;
    }

}
