/*
 * Draws isovist models in OpenGL: location markers as small circles, isovist polygons as faint
 * fills, and isovist edges as lines. Permeability fills and lines are passed on to a
 * PermeabilityModelRenderer built from the style's sub-style. Each drawing method comes in two
 * forms. One takes a single plane and draws every location inside one push/pop at that plane's
 * height. The other uses each location's own layer plane, with a push/pop per location. Colours
 * and line widths are set directly on GL here rather than read from the style.
 */
package cdr.spatialAnalysis.renderer;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.Circle2D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.renderer.GeometryRenderer;
import cdr.mesh.datastructure.Mesh;
import cdr.mesh.renderer.MeshRenderer2DOutline;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.methods.visibility.isovist.PointIsovist2D;
import cdr.spatialAnalysis.model.isovistModel.locations.IsovistLocation;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.renderer.styles.IsovistModelStyle;

import javax.media.opengl.GL2;

public class IsovistModelRenderer {

    private final GeometryRenderer gr;
    private final MeshRenderer2DOutline mr2D;
    private final PermeabilityModelRenderer pmr;
    private final IsovistModelStyle style;
    /**
     * The circle radius in model units, 0.2 unless setLocationRadius changes it. Each call builds
     * its circle from the current value.
     */
    private float locationRadius = 0.2f;

    public IsovistModelRenderer(IsovistModelStyle style) {

        gr = new GeometryRenderer();
        mr2D = new MeshRenderer2DOutline();
        this.style = style;
        pmr = new PermeabilityModelRenderer(this.style.getPermeabilityModelStyle());
    }

    public void renderPermeabilityModelFill(GL2 gl, PermeabilityModel model) {

        pmr.renderPermeabilityModelFill(gl, model);
    }

    public void renderPermeabilityLayerFill(GL2 gl, PermeabilityLayer layer, BoundingBox3D boundingBox) {

        pmr.renderPermeabilityLayerFill(gl, layer, boundingBox);
    }

    public void renderPermeabilityLayerFill(GL2 gl, PermeabilityLayer layer) {

        pmr.renderPermeabilityLayerFill(gl, layer);
    }

    public void renderPermeabilityModelLines(GL2 gl, PermeabilityModel model) {

        pmr.renderPermeabilityModelLines(gl, model);
    }

    public void renderPermeabilityLayerLines(GL2 gl, PermeabilityLayer layer) {

        pmr.renderPermeabilityLayerLines(gl, layer);
    }

    public void renderIsovistLocations(GL2 gl, Plane3D plane, Iterable<IsovistLocation> locations) {

        gl.glPushMatrix();
        setMatrix(gl, plane);
        gl.glLineWidth(0.5f);
        gl.glColor3f(0.0f, 0.0f, 0.0f);
        // One Circle2D is built per call and only its centre is moved per location. Each circle is
        // drawn with 16 segments.
        Circle2D circle = new Circle2D(new ArrayPoint2D(), locationRadius);
        for (IsovistLocation location : locations) {
            circle.setCenter(location.getPoint());
            gr.renderCircleLines(gl, circle, 16);
        }
        gl.glPopMatrix();
    }
    
    public void renderIsovistLocation(GL2 gl, IsovistLocation location){
        
        gl.glPushMatrix();
        // The location's own layer plane sets the height, so locations on different layers each
        // sit at their own z.
        setMatrix(gl, location.getLayer().getPlane());
        gl.glLineWidth(0.5f);
        gl.glColor3f(0.0f, 0.0f, 0.0f);
        Circle2D circle = new Circle2D(new ArrayPoint2D(), locationRadius);
        circle.setCenter(location.getPoint());
        gr.renderCircleLines(gl, circle, 16);
        gl.glPopMatrix();
    }

    public void renderIsovistsFill(GL2 gl, Plane3D plane, Iterable<IsovistLocation> locations) {

        gl.glPushMatrix();
        setMatrix(gl, plane);
        // A low alpha of 0.05 keeps each fill faint, so many isovists drawn over one another build
        // up darker tones where they overlap.
        gl.glColor4f(0.0f, 0.0f, 0.0f, 0.05f);
        for (IsovistLocation location : locations) {
            mr2D.renderFill(gl, location.getIsovist().getPolygonAsMesh());
        }
        gl.glPopMatrix();
    }
    
    public void renderIsovistsFill(GL2 gl, Iterable<IsovistLocation> locations) {

        // Each location goes through renderIsovistFill, which pushes and pops its own matrix.
        // Nothing is translated here.
        for (IsovistLocation location : locations) {
            renderIsovistFill(gl, location);
        }
    }
    
    public void renderIsovistFill(GL2 gl, IsovistLocation location) {

        gl.glPushMatrix();
        setMatrix(gl, location.getLayer().getPlane());
        gl.glColor4f(0.0f, 0.0f, 0.0f, 0.05f);
        mr2D.renderFill(gl, location.getIsovist().getPolygonAsMesh());
        gl.glPopMatrix();
    }

    public void renderIsovistsLines(GL2 gl, Plane3D plane, Iterable<IsovistLocation> locations) {

        gl.glPushMatrix();
        setMatrix(gl, plane);
        for (IsovistLocation location : locations) {
            
            PointIsovist2D isovist = location.getIsovist();
            // Colour and widths are reset on every iteration. Permeable edges are drawn at 0.5 and
            // boundary edges at 1.0, so boundary edges appear heavier.
            gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);

            gl.glLineWidth(0.5f);
            gr.renderLineSegments2D(gl, isovist.iterablePermeableEdges());

            gl.glLineWidth(1.0f);
            gr.renderLineSegments2D(gl, isovist.iterableBoundaryEdges());
        }
        gl.glPopMatrix();
    }
    
    public void renderIsovistLines(GL2 gl, IsovistLocation location) {

        gl.glPushMatrix();
        setMatrix(gl, location.getLayer().getPlane());
        PointIsovist2D isovist = location.getIsovist();
        gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);

        gl.glLineWidth(0.5f);
        gr.renderLineSegments2D(gl, isovist.iterablePermeableEdges());

        gl.glLineWidth(1.0f);
        gr.renderLineSegments2D(gl, isovist.iterableBoundaryEdges());
        gl.glPopMatrix();
    }

    /**
     * The matrix is translated along z only, by the plane's height at the origin. The method is
     * protected, so subclasses can change how planes map to the modelview.
     */
    protected void setMatrix(GL2 gl, Plane3D plane) {

        gl.glTranslatef(0.0f, 0.0f, plane.calculateZ(0.0f, 0.0f));
    }

    /**
     * This takes effect on the next call that draws circles, because each call builds a new
     * Circle2D from this field.
     */
    public void setLocationRadius(float locationRadius) {
        this.locationRadius = locationRadius;
    }
}
