package cdr.spatialAnalysis.model.pathModel.layeredPaths;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.Path;
import cdr.graph.model.distance.DistanceModel;
import cdr.graph.model.distanceFlow.DistanceFlowEdge;
import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.graph.model.distanceFlow.DistanceFlowVertex;
import cdr.graph.model.flow.FlowEdge;
import cdr.graph.model.flow.FlowVertex;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is a view on a distance flow model using a specific permeability layer. 
 * This distance flow model can thus be used to calculate flow and distance for 
 * specific layers.
 */
public class DistanceFlowModelLayer3D implements DistanceFlowModel3D {

    /** The wrapped distance flow model. */
    private final DistanceFlowModel3D flowModel;
    /** The permeability layer to use */
    private final PermeabilityLayer layer;
    /**
     * This flag indicated whether we are interested in edges within the layer 
     * or between the layer and the layer above.
     */
    private final boolean connections;
    /** An sorted list of distance flow edges which reside within the layer */
    private List<DistanceFlowEdge> distanceFlowEdges;
    /** An sorted list of flow edges which reside within the layer */
    private List<FlowEdge> flowEdges;
    /** A list of flow vertices which reside within the layer */
    private List<FlowVertex> flowVertices;
    /** A flag indicating whether flow edges should be sorted */
    private boolean sortFlowEdges;
    /** A flag indicating whether distance flow edges should be sorted */
    private boolean sortDistanceFlowEdges;
    
    /**
     * Creates a new distance flow model. Therefore, the distatnce flow model
     * has to be wrapped (<code>flowModel</code>) and the layer to use for the
     * view (<code>layer</code>). A view on the existing connections (<code>
     * connections</code> equals <code>true</code>) or on the edges within 
     * the layer (<code>connections</code> is <code>false</code>).
     * 
     * @param flowModel     the flow model to use
     * @param layer         the layer to use
     * @param connections   a boolean to define whether the view contains edges
     *                      within the layer (false) or edges between the layer
     *                      and the layer above (true).
     */
    public DistanceFlowModelLayer3D(DistanceFlowModel3D flowModel, 
            PermeabilityLayer layer, boolean connections) {
        // Only the reference is stored, so the filtered lists hold the wrapped model's own edge
        // and vertex objects, and flow or distance values read through this view are always the
        // wrapped model's current values.
        this.flowModel = flowModel;
        this.layer = layer;
        this.connections = connections;
        // set sort flags
        this.sortFlowEdges = true;
        // Both sort flags are set only here and never changed, so the cached edge lists are always
        // sorted.
        this.sortDistanceFlowEdges = true;
        
    }

    /**
     * {@inheritDoc}
     */
    public float getFlow(GraphVertex vertex) {
        // Flow is read from the whole wrapped model; being in this view does not change the value.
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
        // The maximum is taken over the whole wrapped model, so it can be larger than the flow of
        // every vertex this layer's view lists.
        return this.flowModel.getMaxVertexFlow();
    }

    /**
     * {@inheritDoc}
     */
    public float getMaxEdgeFlow() {
        // Taken over all edges of the wrapped model, not only the edges in this layer.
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
                    // Only edges that pass the layer test for the current mode are kept (see
                    // include(LineSegment3D)).
                    this.flowEdges.add(e);
                }
            }
            
            // sort flow edges by ascending flow
            if (this.sortFlowEdges) {
                Collections.sort(this.flowEdges, 
                        new Comparator<FlowEdge>() {

                    public int compare(FlowEdge edge0, FlowEdge edge1) {
                        // Sorts by ascending edge.getFlow(). Float.compare puts NaN after all
                        // other values and -0.0 before 0.0.
                        return Float.compare(edge0.getFlow(), edge1.getFlow());
                    }

                });
            }

        }
        // The list is filled on the first call only and then reused, so edges added to the wrapped
        // model later never appear here. Callers get a read-only view of the cached list.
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
        // Like the edges, the vertex list is built on the first call only and then reused.
        return this.flowVertices;
    }

    /**
     * {@inheritDoc}
     */
    public Iterable<DistanceFlowEdge> iterableDistanceFlowEdges() {
        // check whether the edge collection has to be constructed
        if (this.distanceFlowEdges == null) {
            // construct the list
            Iterable<DistanceFlowEdge> iterableDistanceFlowEdges = 
                    this.flowModel.iterableDistanceFlowEdges();
            // Distance edges are filtered with the same layer test as flow edges, so both lists
            // agree for the same mode.
            this.distanceFlowEdges = new ArrayList<DistanceFlowEdge>();

            // construct a layer spanning model
            for (DistanceFlowEdge e : iterableDistanceFlowEdges) {
                // check if location is in the layer
                if (this.include(this.flowModel.getLineSegment(e))) {
                    this.distanceFlowEdges.add(e);
                }
            }
            
            // sort distance flow edges by descending maximum distance
            if (this.sortDistanceFlowEdges) {
                Collections.sort(this.distanceFlowEdges, 
                        new Comparator<DistanceFlowEdge>() {

                    public int compare(DistanceFlowEdge edge0, 
                            DistanceFlowEdge edge1) {
                        // The key is the larger of the two end distances, and the negation makes
                        // the order descending. Float.compare only returns -1, 0 or 1, so negating
                        // it cannot overflow. Example: an edge with distances 2 and 5 (key 5)
                        // comes before one with 4 and 3 (key 4).
                        return -Float.compare(
                                Math.max(edge0.getStartDistance(),
                                edge0.getEndDistance()),
                                Math.max(edge1.getStartDistance(),
                                edge1.getEndDistance()));
                    }
                    
                });
            }
                    

        }
        
        // Built once and cached like the flow edges; the returned collection is read-only.
        return Collections.unmodifiableCollection(this.distanceFlowEdges);
        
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
        
        // Connection mode keeps an edge only when exactly one endpoint lies in the layer and that
        // endpoint has the strictly lower z. Example: start in the layer at z 0 and end outside at
        // z 3 gives true, and the reversed edge also gives true. Equal z values, or both endpoints
        // inside, give false.
        if (this.connections) {
            if ((inLayerP0 && !inLayerP1 && p0.z() < p1.z()) 
                    || (inLayerP1 && !inLayerP0 && p1.z() < p0.z())) {
                return true;
            } else {
                return false;
            }
        } else {
            // Within-layer mode needs both endpoints inside. An edge with only one end inside is
            // left out here and can only show up in a connection view.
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
        // A point counts as inside when the layer picks a location for it; null means outside.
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
        // Use iterableFlowEdges instead. It is the only way this view gives out its filtered
        // edges.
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
        // Every mutator throws, so the wrapped model cannot be changed through this view.
        throw new UnsupportedOperationException(
                "This distance flow model is unmodifiable");
    }
    
    /**
     * This model does not support modifications.
     * 
     * @throws UnsupportedOperationException if this function is called.
     */
    public void addPath(Path path, int load, DistanceModel pathDistanceModel) {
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
    public float getMaxDistance() {
        // Like the flow maxima, this is taken over the whole wrapped model, not only this layer.
        return this.flowModel.getMaxDistance();
    }
    
    /**
     * {@inheritDoc}
     */
    public float getDistance(GraphVertex vertex) {
        return this.flowModel.getDistance(vertex);
    }

    /**
     * {@inheritDoc}
     */
    public float getTotalDistance() {
        // Total over the whole wrapped model.
        return this.flowModel.getTotalDistance();
    }

    /**
     * This model does not support modifications.
     * 
     * @throws UnsupportedOperationException if this function is called.
     */
    public void setDistance(GraphVertex vertex, float distance) {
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

    /**
     * This operation is not supported by this view.
     * 
     * @throws UnsupportedOperationException if this function is called.
     */
    public Iterable<DistanceFlowVertex> iterableDistanceFlowVertices() {
        // Only flow vertices are filtered by layer; use iterableFlowVertices.
        throw new UnsupportedOperationException();
    }


    
    
}
