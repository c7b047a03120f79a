/*
 * Draws an all-pairs path model in OpenGL: path locations as points, the permeability graph as
 * edges lifted to their layer height, and flow paths coloured by hue or drawn in translucent grey.
 * Permeability fills, lines and connections are passed on to a PermeabilityModelRenderer built
 * from the sub-style of the given style. The colours, sizes and widths come from the style on each
 * call, so changes to the style object show on the next frame.
 */
package cdr.spatialAnalysis.renderer;

import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.renderer.GeometryRenderer;
import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.graph.renderer.GraphRenderer;
import cdr.graph.renderer.PathRenderer;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraphLayer;
import cdr.spatialAnalysis.model.pathModel.locations.PathLocation;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.renderer.styles.AllPairsPathModelStyle;

import javax.media.opengl.GL2;

public class AllPairsPathModelRenderer {

    private final GeometryRenderer gr;
    private final GraphRenderer grr;
    private final PathRenderer pr;
    private final PermeabilityModelRenderer pmr;
    private final AllPairsPathModelStyle style;

    public AllPairsPathModelRenderer(AllPairsPathModelStyle style) {

        gr = new GeometryRenderer();
        grr = new GraphRenderer();
        pr = new PathRenderer();
        this.style = style;

        pmr = new PermeabilityModelRenderer(style.getPermeabilityModelStyle());
    }

    public void renderConnections(GL2 gl, PermeabilityGraph graph, int layer) {

        pmr.renderConnections(gl, graph, layer);
    }

    public void renderPermeabilityLayerFill(GL2 gl, PermeabilityLayer layer, BoundingBox3D boundingBox) {

        pmr.renderPermeabilityLayerFill(gl, layer, boundingBox);
    }

    public void renderPermeabilityLayerLines(GL2 gl, PermeabilityLayer layer) {

        pmr.renderPermeabilityLayerLines(gl, layer);
    }

    /**
     * Draws the same points twice, first with colour and size 0 and then with colour and size 1,
     * so the second pass sits on top of the first. This gives each location a two-tone marker, for
     * example a ring around a dot when size 1 is the smaller.
     */
    public void renderLocations(GL2 gl, Iterable<? extends PathLocation> locations) {

        gr.setColour(gl, style.getLocationColour0());
        gr.setPointSize(gl, style.getLocationSize0());
        renderFreeLocations(gl, locations);

        gr.setColour(gl, style.getLocationColour1());
        gr.setPointSize(gl, style.getLocationSize1());
        renderFreeLocations(gl, locations);
    }

    public void renderPermeabilityGraph(GL2 gl, PermeabilityGraphLayer graphLayer) {

        // Push and pop keep the z shift from setMatrix confined to this graph and away from later
        // drawing calls.
        gl.glPushMatrix();
        setMatrix(gl, graphLayer.getPlane());

        gr.setLineWidth(gl, style.getGraphLineWidth());
        gr.setColour(gl, style.getGraphColour());
        grr.renderEdges(gl, graphLayer.getEuclideanGraph());

        gl.glPopMatrix();
    }

    public void renderFreeLocations(GL2 gl, Iterable<? extends PathLocation> locations) {

        // A single point object is reused for every location, so no point is allocated per
        // location.
        Point3D p = new ArrayPoint3D();
        for (PathLocation location : locations) {
            gr.renderPoint3D(gl, location.getPoint3D(p));
        }
    }

    public void renderPathsFlowHues(GL2 gl, FlowModel3D paths, float minFlow, float maxFlow) {

        pr.renderFlowWidthsAndHues(gl, paths, paths.iterableFlowEdges(), minFlow, maxFlow);
    }

    public void renderPathsFlowGrays(GL2 gl, FlowModel3D paths, float minFlow, float maxFlow) {

        // Sets half-transparent black (alpha 0.5) as the current GL colour before drawing flow
        // widths with no hues.
        gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
        pr.renderFlowWidths(gl, paths, paths.iterableFlowEdges(), minFlow, maxFlow);
    }

    private void setMatrix(GL2 gl, Plane3D plane) {

        // Lifts drawing along z by the plane's height at x=0, y=0. For example, a plane at z=3
        // moves the 2D graph to z=3. No x or y shift or rotation is applied.
        gl.glTranslatef(0.0f, 0.0f, plane.calculateZ(0.0f, 0.0f));
    }
}
