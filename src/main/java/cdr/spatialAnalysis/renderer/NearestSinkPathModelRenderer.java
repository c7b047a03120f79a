/*
 * Draws a nearest-sink path model in OpenGL. It shows source and sink points as two-pass markers,
 * the permeability graph at its layer height, and flow paths with width and hue. It also draws
 * screen-space text labels next to sources and sinks. A label shows a source's distance, a sink's
 * flow or a source's weight. Permeability drawing is passed on to a PermeabilityModelRenderer
 * built from the style's sub-style. Each label method projects a 3D point through the GLCamera,
 * skips points that fail to project, and draws a white box with black stroke-font text at the
 * projected position. The PathRenderer is one instance shared by all path methods.
 */
package cdr.spatialAnalysis.renderer;

import cdr.colour.RGBColour;
import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Rectangle2D;
import cdr.geometry.renderer.GeometryRenderer;
import cdr.graph.measures.walkingTime.WalkingTimesValueToString;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;
import cdr.graph.model.distanceFlow.DistanceFlowEdge;
import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.graph.model.flow.euclidean.FlowModel2D;
import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.graph.renderer.GraphRenderer;
import cdr.graph.renderer.PathRenderer;
import cdr.gui.values.ValueToString;
import cdr.joglFramework.camera.GLCamera;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraphLayer;
import cdr.spatialAnalysis.model.pathModel.locations.PathLocation;
import cdr.spatialAnalysis.model.pathModel.locations.Sink;
import cdr.spatialAnalysis.model.pathModel.locations.Source;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.renderer.styles.NearestSinkPathModelStyle;

import com.jogamp.opengl.util.gl2.GLUT;

import javax.media.opengl.GL2;

public class NearestSinkPathModelRenderer {

    private final GLUT glut;
    private final GeometryRenderer gr;
    private final GraphRenderer grr;
    private final PathRenderer pr;
    /**
     * Formats distances as walking times for metric labels when walkingTimes is set.
     */
    private final ValueToString walkingTimeVTS;
    private final PermeabilityModelRenderer pmr;
    private final NearestSinkPathModelStyle style;

    public NearestSinkPathModelRenderer(NearestSinkPathModelStyle style) {

        glut = new GLUT();
        gr = new GeometryRenderer();
        grr = new GraphRenderer();
        pr = new PathRenderer();
        walkingTimeVTS = new WalkingTimesValueToString();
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
     * Two passes over the same sources, with colour and size 0 and then colour and size 1. The
     * second pass lands on top of the first and gives a two-tone marker.
     */
    public void renderSourceLocations(GL2 gl, Iterable<? extends PathLocation> sourceLocations) {

        gr.setColour(gl, style.getSourceColour0());
        gr.setPointSize(gl, style.getSourceSize0());
        renderFreeLocations(gl, sourceLocations);

        gr.setColour(gl, style.getSourceColour1());
        gr.setPointSize(gl, style.getSourceSize1());
        renderFreeLocations(gl, sourceLocations);
    }

    /**
     * Sinks use the same two-pass scheme as sources, with their own colours and sizes.
     */
    public void renderSinkLocations(GL2 gl, Iterable<? extends PathLocation> sinkLocations) {

        gr.setColour(gl, style.getSinkColour0());
        gr.setPointSize(gl, style.getSinkSize0());
        renderFreeLocations(gl, sinkLocations);

        gr.setColour(gl, style.getSinkColour1());
        gr.setPointSize(gl, style.getSinkSize1());
        renderFreeLocations(gl, sinkLocations);
    }

    public void renderPermeabilityGraph(GL2 gl, PermeabilityGraphLayer graphLayer) {

        gl.glPushMatrix();
        // Lifts the graph edges to the layer plane's height at the origin. The push/pop keeps that
        // shift from reaching later calls.
        setMatrix(gl, graphLayer.getPlane());

        gr.setLineWidth(gl, style.getGraphLineWidth());
        gr.setColour(gl, style.getGraphColour());
        grr.renderEdges(gl, graphLayer.getEuclideanGraph());

        gl.glPopMatrix();
    }

    public void renderFreeLocations(GL2 gl, Iterable<? extends PathLocation> locations) {

        Point3D p = new ArrayPoint3D();
        for (PathLocation location : locations) {
            gr.renderPoint3D(gl, location.getPoint3D(p));
        }
    }

    public void renderPathsFlow(GL2 gl, FlowModel2D paths, float minFlow, float maxFlow) {

        pr.renderFlowWidthsAndHues(gl, paths, paths.iterableFlowEdges(), minFlow, maxFlow);
    }

    public void renderPathsFlow(GL2 gl, FlowModel3D paths, float minFlow, float maxFlow) {

        pr.renderFlowWidthsAndHues(gl, paths, paths.iterableFlowEdges(), minFlow, maxFlow);
    }

    public void renderDistanceSourceLabel(GL2 gl, GLCamera camera, EvaluatorType evaluator, 
            boolean walkingTimes, DistanceFlowModel3D paths, Iterable<Source> sources) {

        // Returns without drawing anything when either the distances or the source list is null.
        if (paths == null || sources == null) {
            return;
        }

        Point3D p = new ArrayPoint3D();
        Point3D vProj = new ArrayPoint3D();
        for (Source source : sources) {

            // When the camera cannot project the point, that source gets no label. vProj is
            // overwritten for each source that does project.
            if (!camera.project(source.getPoint3D(p), vProj)) {
                continue;
            }

            double sourceDistance = paths.getDistance(source.getGraphVertex());

            String string = "";
            // Rounding happens before the -1 test, so any distance from -1.5 up to but not
            // including -0.5 rounds to -1 and reads as Lost.
            int d = (int) Math.round(sourceDistance);
            // a distance of -1 is shown as a lost source
            if (d == -1) {
                string = "Lost";
            } else {
                // An evaluator value not matched below leaves the label as the empty string, so
                // only the white box is drawn.
                switch (evaluator) {

                    case Metric:

                        if (walkingTimes) {
                            string = walkingTimeVTS.toString((float) sourceDistance);
                        } else {
                            // A metric distance of 12.4 reads "12m". With walkingTimes set, the
                            // unrounded float goes to the walking-time formatter instead.
                            string = d + "m";
                        }

                        break;

                    case Angular:
                        // The distance is taken as radians and converted to whole degrees, for
                        // example 1.5708 becomes "90".
                        string = Integer.toString((int) Math.round(Math.toDegrees(sourceDistance)));
                        break;

                    case Depth:
                        string = Integer.toString((int) Math.round(sourceDistance));
                        break;

                }
            }

            gl.glPushMatrix();

            // The label starts 5 units right of the projected point. Stroke-font units are then
            // scaled by 0.075, so everything after this is sized in font units.
            gl.glTranslatef(vProj.x() + 5.0f, vProj.y(), vProj.z());
            gl.glScalef(0.075f, 0.075f, 0.075f);

            float width = glut.glutStrokeLengthf(GLUT.STROKE_ROMAN, string);

            gr.setColour(gl, RGBColour.WHITE());
            // The box pads the text by 10 font units on each side and is 140 units tall. For
            // example, text 200 units wide gets a box 220 wide from x=-10, which is 16.5 by 10.5
            // after the 0.075 scale.
            gr.renderRectangleFill(gl, new Rectangle2D(-10.0f, -10.0f, width + 20.0f, 140.0f));

            gr.setColour(gl, RGBColour.BLACK());
            gr.setLineWidth(gl, 0.5f);
            glut.glutStrokeString(GLUT.STROKE_ROMAN, string);
            gl.glPopMatrix();
        }
    }

    public void renderFlowSinkLabel(GL2 gl, GLCamera camera, FlowModel3D paths, Iterable<Sink> sinks) {

        gr.setLineWidth(gl, 0.5f);
        gr.setColour(gl, RGBColour.BLACK());

        Point3D p = new ArrayPoint3D();
        Point3D vProj = new ArrayPoint3D();
        for (Sink sink : sinks) {

            if (!camera.project(sink.getPoint3D(p), vProj)) {
                continue;
            }

            gl.glPushMatrix();

            gl.glTranslatef(vProj.x() + 5.0f, vProj.y(), vProj.z());
            gl.glScalef(0.075f, 0.075f, 0.075f);

            // The flow at the sink's graph vertex is rounded to a whole number, for example 7.5
            // shows as "8".
            String string = Integer.toString(Math.round(paths.getFlow(sink.getGraphVertex())));
            float width = glut.glutStrokeLengthf(GLUT.STROKE_ROMAN, string);
            
            gr.setColour(gl, RGBColour.WHITE());
            gr.renderRectangleFill(gl, new Rectangle2D(-10.0f, -10.0f, width + 20.0f, 140.0f));
            
            gr.setColour(gl, RGBColour.BLACK());
            gr.setLineWidth(gl, 0.5f);
            glut.glutStrokeString(GLUT.STROKE_ROMAN, string);
            gl.glPopMatrix();
        }
    }

    public void renderFlowSourceLabel(GL2 gl, GLCamera camera, FlowModel3D paths, Iterable<Source> sources) {

        gr.setLineWidth(gl, 0.5f);
        gr.setColour(gl, RGBColour.BLACK());

        Point3D p = new ArrayPoint3D();
        Point3D vProj = new ArrayPoint3D();
        for (Source source : sources) {

            if (!camera.project(source.getPoint3D(p), vProj)) {
                continue;
            }

            gl.glPushMatrix();

            gl.glTranslatef(vProj.x() + 5.0f, vProj.y(), vProj.z());
            gl.glScalef(0.075f, 0.075f, 0.075f);

            // Source labels show the source's integer weight, not a computed flow.
            String string = Integer.toString(source.getWeight());
            float width = glut.glutStrokeLengthf(GLUT.STROKE_ROMAN, string);
            
            gr.setColour(gl, RGBColour.WHITE());
            gr.renderRectangleFill(gl, new Rectangle2D(-10.0f, -10.0f, width + 20.0f, 140.0f));
            
            gr.setColour(gl, RGBColour.BLACK());
            gr.setLineWidth(gl, 0.5f);
            glut.glutStrokeString(GLUT.STROKE_ROMAN, string);
            gl.glPopMatrix();
        }
    }

    public void renderMetricPaths(GL2 gl, DistanceFlowModel3D paths, float minFlow, float maxFlow, float maxDistance) {

        // The min and max widths are stored on the PathRenderer instance that the renderPathsFlow
        // methods also use. Flows from minFlow to maxFlow map onto that width range, and distances
        // from 0 to maxDistance map onto the hue gradient.
        pr.setMinWidth(style.getMinLineWidth());
        pr.setMaxWidth(style.getMaxLineWidth());
        Iterable<DistanceFlowEdge> iterableEdges = paths.iterableDistanceFlowEdges();
        pr.renderFlowWidthsAndGradientDistanceHues(gl, paths, iterableEdges, minFlow, maxFlow, 0.0f, maxDistance);
    }

    private void setMatrix(GL2 gl, Plane3D plane) {

        // The matrix is translated along z only, by the plane's height at x=0, y=0.
        gl.glTranslatef(0.0f, 0.0f, plane.calculateZ(0.0f, 0.0f));
    }
}
