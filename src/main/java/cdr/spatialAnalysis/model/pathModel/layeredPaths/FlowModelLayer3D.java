package cdr.spatialAnalysis.model.pathModel.layeredPaths;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.model.flow.FlowEdge;
import cdr.graph.model.flow.FlowVertex;
import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is a view on a flow model using a specific permeability layer. 
 * This flow model can thus be used to calculate flow
 * for specific layers.
 */
public class FlowModelLayer3D implements FlowModel3D {

    /** The wrapped flow model. */
    private final FlowModel3D flowModel;
    /** The permeability layer to use */
    private final PermeabilityLayer layer;
    /**
     * This flag indicated whether we are interested in edges within the layer 
     * or between the layer and the layer above.
     */
    private final boolean connections;
    /** A sorted list of flow edges which reside within the layer */
    private List<FlowEdge> flowEdges;
    /** A list of flow vertices which reside within the layer */
    private List<FlowVertex> flowVertices;
    /** A flag indicating whether flow edges should be sorted */
    private boolean sortFlowEdges;

    /**
     * Creates a new flow model. Therefore, the flow model has to be wrapped 
     * (<code>flowModel</code>) and the layer to use for the view (<code>layer
     * </code>). A view on the existing connections (<code>connections</code> 
     * equals <code>true</code>) or on the edges within the layer 
     * (<code>connections</code> is <code>false</code>).
     * 
     * @param flowModel     the flow model to use
     * @param layer         the layer to use
     * @param connections   a boolean to define whether the view contains edges
     *                      within the layer (false) or edges between the layer
     *                      and the layer above (true).
     */
    public FlowModelLayer3D(FlowModel3D flowModel, 
            PermeabilityLayer layer, boolean connections) {
        // Only the reference is stored, so flows read through this view are always the wrapped
        // model's current values.
        this.flowModel = flowModel;
        this.layer = layer;
        this.connections = connections;
        // set the sortflags
        this.sortFlowEdges = true;
    }

    /**
     * {@inheritDoc}
     */
    public float getFlow(GraphVertex vertex) {
        return this.flowModel.getFlow(vertex);
    }

    /**
     * {@inheritDoc}
     */
    public float getFlow(GraphEdge edge) {
        return this.flowModel.getFlow(edge);
    }

    /**
     * {@inheritDoc}
     */
    public float getMaxVertexFlow() {
        // The maximum covers the whole wrapped model and can exceed every vertex flow in this
        // layer's view.
        return this.flowModel.getMaxVertexFlow();
    }

    /**
     * {@inheritDoc}
     */
    public float getMaxEdgeFlow() {
        // Taken over all edges of the wrapped model, not only this layer.
        return this.flowModel.getMaxEdgeFlow();
    }

    /**
     * {@inheritDoc}
     */
    public Iterable<FlowEdge> iterableFlowEdges() {
        // check whether the edge collection has to be constructed
        if (this.flowEdges == null) {
            // construct the list
            this.flowEdges = new ArrayList<FlowEdge>();

            // construct a layer spanning model
            for (FlowEdge e : this.flowModel.iterableFlowEdges()) {
                // check if location is in the layer
                if (this.include(this.flowModel.getLineSegment(e))) {
                    this.flowEdges.add(e);
                }
            }

            // sort flow edges by ascending flow
            if (this.sortFlowEdges) {
                Collections.sort(this.flowEdges, 
                        new Comparator<FlowEdge>() {

                    public int compare(FlowEdge edge0, FlowEdge edge1) {
                        // Sorts by ascending edge.getFlow(). Float.compare puts NaN last and -0.0
                        // before 0.0.
                        return Float.compare(edge0.getFlow(), edge1.getFlow());
                    }

                });
            }

        }
        // The list is filled on the first call only and then reused; later changes to the wrapped
        // model are not seen. Callers get a read-only view.
        return Collections.unmodifiableCollection(this.flowEdges);
    }

    /**
     * {@inheritDoc}
     */
    public Iterable<FlowVertex> iterableFlowVertices() {
        // check whether the vertex collection has to be constructed
        if (this.flowVertices == null) {
            // construct the list
            this.flowVertices = new ArrayList<FlowVertex>();

            // construct a layer spanning model
            for (FlowVertex vertex : this.flowModel.iterableFlowVertices()) {
                // check if location is in the layer
                if (this.include(this.flowModel.getPosition(vertex))) {
                    this.flowVertices.add(vertex);

                }
            }

        }
        // Built on the first call only and then reused, like the edge list.
        return this.flowVertices;
    }

    /**
     * Private method which returns a boolean depending on whether the line
     * segment (edge) is inside or outside the layer. An edge is considered
     * as inside the layer if the source is inside the layer and the target is
     * inside the layer.
     * In order to handle connections, i.e., where one end point is inside the 
     * layer but the other not, a z-test is used: the end point inside the
     * layer has to be the lower one. Here the boolean 
     * <code>connections</code> is important.
     * 
     * @param lineSegment   the edge
     * @return              a boolean denoting the inclusion of the line segment
     *                      in the layer
     */
    private boolean include(LineSegment3D lineSegment) {
        Point3D p0 = lineSegment.getStartPoint();
        Point3D p1 = lineSegment.getEndPoint();
        
        boolean inLayerP0 = this.include(p0);
        boolean inLayerP1 = this.include(p1);
        
        // Connection mode needs exactly one endpoint inside the layer, and it must have the
        // strictly lower z. Example: inside at z 0 and outside at z 3 gives true in either
        // direction. Equal z or both inside gives false.
        if (this.connections) {
            if ((inLayerP0 && !inLayerP1 && p0.z() < p1.z()) 
                    || (inLayerP1 && !inLayerP0 && p1.z() < p0.z())) {
                return true;
            } else {
                return false;
            }
        } else {
            // Within-layer mode needs both endpoints inside the layer.
            if (inLayerP0 && inLayerP1) {
                return true;
            } else {
                return false;
            }
        }
        
    }
    
    /**
     * Private method which returns a boolean depending on whether the point
     * is inside the layer.
     * 
     * @param point     the point
     * @return          a boolean denoting the inclusion of the point in the 
     *                  layer.
     */
    private boolean include(Point3D point) {
        // A null pick means the point lies outside the layer.
        if (this.layer.pickPermeabilityLocation(point) != null) {
            return true;
        } else {
            return false;
        }
    } 
    
    /**
     * {@inheritDoc}
     */
    public Point3D getVertexData(FlowVertex vertex) {
        return this.flowModel.getVertexData(vertex);
    }

    /**
     * {@inheritDoc}
     */
    public LineSegment3D getEdgeData(FlowEdge edge) {
        return this.flowModel.getEdgeData(edge);
    }

    /**
     * This operation is not supported by this view.
     * 
     * @throws UnsupportedOperationException if this function is called.
     */
    public Collection<FlowEdge> getFlowEdges(Collection<FlowEdge> result) {
        // Use iterableFlowEdges; it is the only way this view gives out its filtered edges.
        throw new UnsupportedOperationException();
    }

    /**
     * This operation is not supported by this view.
     * 
     * @throws UnsupportedOperationException if this function is called.
     */
    public Collection<FlowVertex> getFlowVertices(
            Collection<FlowVertex> result) {
        throw new UnsupportedOperationException();
    }

    /**
     * This model does not support modifications.
     * 
     * @throws UnsupportedOperationException if this function is called.
     */
    public void addPath(Path path, float load) {
        // Mutators always throw, so the wrapped model cannot be changed through this view.
        throw new UnsupportedOperationException(
                "This distance flow model is unmodifiable");
    }

    /**
     * This model does not support modifications.
     * 
     * @throws UnsupportedOperationException if this function is called.
     */
    public void removeVertex(GraphVertex vertex) {
        throw new UnsupportedOperationException(
                "This distance flow model is unmodifiable");
    }

    /**
     * {@inheritDoc}
     */
    public Point3D getPosition(FlowVertex vertex) {
        return this.flowModel.getPosition(vertex);
    }

    /**
     * {@inheritDoc}
     */
    public LineSegment3D getLineSegment(FlowEdge edge) {
        return this.flowModel.getLineSegment(edge);
    }




    
    
}
