/*
 * Draws permeability layers, their outlines and graph connections with OpenGL, taking every
 * colour, width and stipple setting from the style given at construction. The model-level methods
 * loop over the model's layers and pass each one to a per-layer method. Each layer is drawn inside
 * a pushed matrix that is raised to the height of its plane, so the layer's flat 2D mesh and
 * contours appear at that layer's elevation. The fill colour comes from the style's colour map,
 * which is given the layer's relative height within the whole model.
 */
package cdr.spatialAnalysis.renderer;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.renderer.GeometryRenderer;
import cdr.mesh.renderer.MeshRenderer2D;
import cdr.mesh.renderer.MeshRenderer2DOutline;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.renderer.styles.PermeabilityModelStyle;

import javax.media.opengl.GL2;

public class PermeabilityModelRenderer {

    private final GeometryRenderer gr = new GeometryRenderer();
    private final MeshRenderer2D mr2D = new MeshRenderer2DOutline();
    private final PermeabilityModelStyle style;

    public PermeabilityModelRenderer(PermeabilityModelStyle style) {
        this.style = style;
    }

    /**
     * Colour and width are GL state, so they are set before the segments are sent; the null second
     * argument is passed to getConnections exactly as written.
     */
    public void renderConnections(GL2 gl, PermeabilityGraph graph, int layer) {
        gr.setColour(gl, style.getConnectionColour());
        gr.setLineWidth(gl, style.getConnectionLineWidth());
        gr.renderLineSegments3D(gl, graph.getConnections(layer, null));
    }
    public void renderPermeabilityModelLines(GL2 gl, PermeabilityModel model) {
        for (PermeabilityLayer layer : model.iterableLayers()) {
            renderPermeabilityLayerLines(gl, layer);
        }
    }

    public void renderPermeabilityModelFill(GL2 gl, PermeabilityModel model) {
        // The model's box is computed once, so every layer's height fraction is measured against
        // the same vertical range.
        BoundingBox3D boundingBox = model.getBoundingBox3D();

        for (PermeabilityLayer layer : model.iterableLayers()) {
            renderPermeabilityLayerFill(gl, layer, boundingBox);
        }
    }

    public void renderPermeabilityLayerFill(GL2 gl, PermeabilityLayer layer) {
        // Without a model box there is no range to measure against, so the fill uses the same
        // midpoint as a flat model.
        renderPermeabilityLayerFill(gl, layer, 0.5f);
    }

    public void renderPermeabilityLayerFill(GL2 gl, PermeabilityLayer layer, BoundingBox3D boundingBox) {

        //get relative height (used for colouring in layer 0..1)
        float fraction = 0.5f; //default when the model has no vertical extent
        // With no vertical extent, (z - minZ) / 0 would give NaN, so the 0.5 default is kept
        // instead. For example, with minZ 0, spanZ 10 and a layer centred at z 7.5, the fraction
        // is 0.75.
        if (boundingBox.spanZ() != 0) {
            float z = layer.getBoundingBox3D().centerZ();
            fraction = (z - boundingBox.minZ()) / boundingBox.spanZ(); //calculate relative height
        }
        renderPermeabilityLayerFill(gl, layer, fraction);
    }

    private void renderPermeabilityLayerFill(GL2 gl, PermeabilityLayer layer, float fraction) {
        // Push and pop keep this layer's translation from carrying over into later layers or into
        // the caller's drawing.
        gl.glPushMatrix();
        setMatrix(gl, layer.getPlane());
        gr.setColour(gl, style.getLayerFillColour(fraction));
        mr2D.renderFill(gl, layer.getMesh2D());
        gl.glPopMatrix();
    }

    public void renderPermeabilityLayerLines(GL2 gl, PermeabilityLayer layer) {

        Polygon2DWithHoles polygon = layer.getPolygon2D();

        // Both contour sets are drawn under one translation and then popped, as in the fill path.
        gl.glPushMatrix();
        setMatrix(gl, layer.getPlane());
        renderBoundaryLines(gl, polygon.getOuterContour());
        renderObstacleLines(gl, polygon.iterableInnerContours());
        gl.glPopMatrix();
    }

    private void renderBoundaryLines(GL2 gl, Polygon2D outerContour) {
        // Stipple is switched on only around the boundary and switched off afterwards, so obstacle
        // lines and later drawing stay solid.
        if (style.getBoundaryStipple()) {
            gl.glEnable(GL2.GL_LINE_STIPPLE);
            gl.glLineStipple(style.getBoundaryStippleSize(), style.getBoundaryStipplePattern());
        }

        gr.setLineWidth(gl, style.getBoundaryLineWidth());
        gr.setColour(gl, style.getBoundaryColour());
        gr.renderPolygon2DLines(gl, outerContour);

        if (style.getBoundaryStipple()) {
            gl.glDisable(GL2.GL_LINE_STIPPLE);
        }
    }

    private void renderObstacleLines(GL2 gl, Iterable<Polygon2D> innerContours) {

        gr.setLineWidth(gl, style.getObstacleLineWidth());
        gr.setColour(gl, style.getObstacleLineColour());
        gr.renderPolygons2DLines(gl, innerContours);
    }

    /**
     * Only a z translation is applied: the plane's height at x = 0, y = 0. The 2D geometry is then
     * drawn at that height.
     */
    private void setMatrix(GL2 gl, Plane3D plane) {
        gl.glTranslatef(0, 0, plane.calculateZ(0, 0));
    }

}
