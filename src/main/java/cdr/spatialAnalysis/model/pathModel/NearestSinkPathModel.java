/*
 * Holds a permeability model built from geometry, a visibility-movement graph over that model, and
 * the sinks and sources placed on it, and computes nearest-sink distance flows from sources to
 * sinks. Loading geometry rebuilds the model and the graph together and re-places every existing
 * sink and source onto the new layers. Each add, remove, move, weight or evaluator change is
 * applied to the model, the graph model and the location registry as needed, then clears the
 * cached flow. getPaths recomputes the flow on the next read, and the per-layer accessors split it
 * by layer on demand.
 */
package cdr.spatialAnalysis.model.pathModel;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.WeightedVertex;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.methods.flow.NearestSinkDistanceFlow3D;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;
import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.interaction.data.insert.InsertData;
import cdr.interaction.data.insert.PointInsertData;
import cdr.interaction.data.pick.PickData;
import cdr.interaction.data.place.PlaceData;
import cdr.mesh.datastructure.Mesh3D;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.model.pathModel.layeredPaths.LayeredDistanceFlowModel3D;
import cdr.spatialAnalysis.model.pathModel.locations.NearestSinkPathLocations;
import cdr.spatialAnalysis.model.pathModel.locations.PathLocation;
import cdr.spatialAnalysis.model.pathModel.locations.Sink;
import cdr.spatialAnalysis.model.pathModel.locations.Source;
import cdr.spatialAnalysis.model.permeabilityGraphModel.PermeabilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl.VisibilityMovementGraphModel;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreator;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorMeshes3D;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorPolygons3D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NearestSinkPathModel {
  /**
   * Metric by default; setEvaluation is the only way to change it, and it also drops any cached
   * flow.
   */
  private EvaluatorType evaluator = EvaluatorType.Metric;

  /**
   * Not final because setGeometry swaps in a fresh model; graphModel must always be the graph
   * built over the current model.
   */
  private PermeabilityModel model;
  private PermeabilityGraphModel graphModel;
  private final NearestSinkPathLocations pathLocations;
  /**
   * Cached flow; null means stale, and getPaths recomputes it on the next call.
   */
  private DistanceFlowModel3D paths;
  /**
   * Per-layer split of paths, built from the current model; it is nulled every time paths is, so
   * it never outlives the flow it came from.
   */
  private LayeredDistanceFlowModel3D layeredPaths;
  /**
   * Immutable empty list until the first geometry load; each addConnections call replaces it with
   * a new mutable list.
   */
  private List<LineSegment3D> failedConnections = Collections.emptyList();

  public NearestSinkPathModel() {
    model = new PermeabilityModel();
    pathLocations = new NearestSinkPathLocations();
    this.graphModel = new VisibilityMovementGraphModel(model);
  }

  public void setVisible(int layer, boolean visible) {
    model.setVisible(layer, visible);
  }

  public boolean isVisible(int layer) {
    return model.isVisible(layer);
  }

  public PermeabilityGraph getPermeabilityGraph() {
    return graphModel.getPermeabilityGraph();
  }

  public PermeabilityModel getPermeabilityModel() {
    return model;
  }

  public void setGeometryPolygons(List<Polygon3DWithHoles> polygons, Collection<LineSegment3D> connections) {
    setGeometry(new PermeabilityLayerCreatorPolygons3D(polygons), connections);
  }

  public void setGeometryMeshes(List<Mesh3D> meshes, Collection<LineSegment3D> connections) {
    setGeometry(new PermeabilityLayerCreatorMeshes3D(meshes), connections);
  }

  /**
   * The new model and graph are built in locals and written to the fields only at the end, so
   * getters keep the old model until every sink and source has been re-placed. Connections go into
   * the model before the graph model is built over it.
   */
  private void setGeometry(PermeabilityLayerCreator creator, Collection<LineSegment3D> connections) {
    PermeabilityModel model = new PermeabilityModel();
    model.setLayers(creator);
    addConnections(model, connections);
    PermeabilityGraphModel graphModel = new VisibilityMovementGraphModel(model);
    // Each sink is re-inserted at its 3D point without requiring a visible layer; if no layer
    // accepts it, it is forced onto layer 0 at its plain point. The sink then takes the new free
    // location, which is also registered in the new graph.
    for (Sink sink : pathLocations.getSinkList()) {
      Point3D p = sink.getPoint3D(null);
      FreePermeabilityLocation location = model.addFreeLocation(new PointInsertData(p), false);
      if (location == null) {
        location = model.addFreeLocation(model.getLayer(0), new PointInsertData(sink.getPoint()));
      }
      sink.setFreeLocation(location);
      graphModel.addFreeLocation(location);
    }
    // Same re-placement as for sinks, with the same fallback to layer 0.
    for (Source source : pathLocations.getSourceList()) {
      FreePermeabilityLocation location = model.addFreeLocation(new PointInsertData(source.getPoint3D(null)), false);
      if (location == null) {
        location = model.addFreeLocation(model.getLayer(0), new PointInsertData(source.getPoint()));
      }
      source.setFreeLocation(location);
      graphModel.addFreeLocation(location);
    }
    this.model = model;
    this.graphModel = graphModel;
    // The graph changed, so both cached flows are stale.
    this.paths = null;
    this.layeredPaths = null;
  }

  /**
   * A link is created only when both end points pick a location; the end point is not picked if
   * the start fails. Any link that misses on either end is kept in failedConnections.
   */
  private void addConnections(PermeabilityModel model, Collection<LineSegment3D> links) {
    failedConnections = new ArrayList<>();
    for (LineSegment3D link : links) {
      PermeabilityLocation start = model.pickPermeabilityLocation(link.getStartPoint(), false);
      if (start != null) {
        PermeabilityLocation end = model.pickPermeabilityLocation(link.getEndPoint(), false);
        if (end != null) {
          model.createLink(start, end);
          continue;
        }
      }
      failedConnections.add(link);
    }
  }

  /**
   * Returns the live list from the last geometry load, not a copy.
   */
  public Collection<LineSegment3D> getFailedConnections() {
    return failedConnections;
  }

  /**
   * Shares the lazily built layeredPaths with getPaths(int); building it calls getPaths(), which
   * may first compute the whole flow.
   */
  public DistanceFlowModel3D getPathConnections(int layer) {
    if (layeredPaths == null) {
      layeredPaths = new LayeredDistanceFlowModel3D(model, getPaths());
    }
    return layeredPaths.getConnections(layer);
  }
  
  public DistanceFlowModel3D getPaths(int layer) {
    if (layeredPaths == null) {
      layeredPaths = new LayeredDistanceFlowModel3D(model, getPaths());
    }
    return layeredPaths.getLayer(layer);
  }

  /**
   * The Euclidean graph is taken from the current permeability graph, and sinks and weighted
   * sources are mapped onto its vertices before the flow runs. With Depth the call throws and
   * paths stays null, so every later call throws as well.
   */
  public DistanceFlowModel3D getPaths() {
    if (paths == null) {
      Graph3D graph = graphModel.getPermeabilityGraph().getEuclideanGraph(null);
      NearestSinkDistanceFlow3D df = new NearestSinkDistanceFlow3D();
      List<GraphVertex> sinks = pathLocations.getSinkVertices(graph);
      List<WeightedVertex> sources = pathLocations.getSourceWeightedVertices(graph);
      switch (evaluator) {
        case Metric:
          paths = df.nearestSinkDistanceFlowMetric(graph, sources, sinks, null);
          break;
        case Angular:
          paths = df.nearestSinkDistanceFlowAngular(graph, sources, sinks, null);
          break;
        case Depth:
          throw new UnsupportedOperationException("Min depth paths is not supported yet");
      }
    }
    return paths;
  }

  public Sink addSink(PermeabilityLayer layer, InsertData data) {
    return addSink(model.addFreeLocation(layer, data));
  }

  /**
   * Returns null when no layer accepts the data; in that case nothing is registered and the cached
   * flow is kept.
   */
  public Sink addSink(InsertData data, boolean onlyVisible) {
    FreePermeabilityLocation location = model.addFreeLocation(data, onlyVisible);
    if (location != null) {
      return addSink(location);
    }
    return null;
  }

  /**
   * Registers the sink in the location registry and in the graph; its free location is already in
   * the model.
   */
  private Sink addSink(FreePermeabilityLocation location) {
    Sink sink = new Sink(location);
    pathLocations.addSink(sink);
    graphModel.addFreeLocation(location);
    paths = null;
    layeredPaths = null;
    return sink;
  }

  public Source addSource(PermeabilityLayer layer, InsertData data, int weight) {
    return addSource(model.addFreeLocation(layer, data), weight);
  }

  public Source addSource(InsertData data, int weight, boolean onlyVisible) {
    FreePermeabilityLocation location = model.addFreeLocation(data, onlyVisible);
    if (location != null) {
      return addSource(location, weight);
    }
    return null;
  }

  private Source addSource(FreePermeabilityLocation location, int weight) {
    Source source = new Source(location, weight);
    pathLocations.addSource(source);
    graphModel.addFreeLocation(location);
    paths = null;
    layeredPaths = null;
    return source;
  }

  /**
   * Removes any kind of path location from the registry, the model and the graph, in that order,
   * then clears the cached flow.
   */
  public void removeLocation(PathLocation location) {
    pathLocations.removeLocation(location);
    model.removeFreeLocation(location.getFreeLocation());
    graphModel.removeFreeLocation(location.getFreeLocation());
    paths = null;
    layeredPaths = null;
  }

  public void removeSink(Sink location) {
    pathLocations.removeSink(location);
    model.removeFreeLocation(location.getFreeLocation());
    graphModel.removeFreeLocation(location.getFreeLocation());
    paths = null;
    layeredPaths = null;
  }

  public void removeSource(Source location) {
    pathLocations.removeSource(location);
    model.removeFreeLocation(location.getFreeLocation());
    graphModel.removeFreeLocation(location.getFreeLocation());
    paths = null;
    layeredPaths = null;
  }

  public BoundingBox3D getBoundingBox() {
    return model.getBoundingBox3D();
  }

  public int getLayers() {
    return model.getLayers();
  }

  /**
   * The pick writes into data rather than returning a value; the cast expects the result object to
   * be a free location or null.
   */
  private FreePermeabilityLocation pickFreePermeabilityLocation(PickData data, boolean onlyVisible) {
    model.pickFreePermeabilityLocation(data, onlyVisible);
    return (FreePermeabilityLocation) data.getResult().getObject();
  }

  /**
   * Picks on derived pick data, then offers the matching path location and its point to the
   * caller's data through test.
   */
  public void pickPathLocation(PickData data, boolean onlyVisible) {
    FreePermeabilityLocation permeabilityLocation = pickFreePermeabilityLocation(data.getNewPickData(), onlyVisible);
    if (permeabilityLocation != null) {
      PathLocation pathLocation = pathLocations.getPathLocation(permeabilityLocation);
      data.test(pathLocation, pathLocation.getPoint3D(null));      
    }
  }

  /**
   * Like pickPathLocation, but a hit on a sink's free location is ignored because findSource
   * returns null for it.
   */
  public void pickSource(PickData data, boolean onlyVisible) {
    FreePermeabilityLocation permeabilityLocation = pickFreePermeabilityLocation(data.getNewPickData(), onlyVisible);
    if (permeabilityLocation != null) {
      Source source = pathLocations.findSource(permeabilityLocation);
      if (source != null) {
        data.test(source, source.getPoint3D(null));
      }
    }
  }

  public Iterable<Sink> iterableSinkLocations(int layer) {
    return pathLocations.iterableSinkLocations(layer);
  }

  public Collection<Sink> getSinkLocations(int layer, Collection<Sink> result) {
    return pathLocations.getSinkLocations(layer, result);
  }

  public List<Sink> getSinkList() {
    return pathLocations.getSinkList();
  }

  public Iterable<Source> iterableSourceLocations(int layer) {
    return pathLocations.iterableSourceLocations(layer);
  }

  public Collection<Source> getSourceLocations(int layer, Collection<Source> result) {
    return pathLocations.getSourceLocations(layer, result);
  }

  public List<Source> getSourceList() {
    return pathLocations.getSourceList();
  }

  /**
   * After the model is cleared, updateModel resyncs the graph in one step instead of removing each
   * free location.
   */
  public void clear() {
    pathLocations.clear();
    model.clear();
    graphModel.updateModel();
    paths = null;
    layeredPaths = null;
  }

  /**
   * Returns the same box as getBoundingBox.
   */
  public BoundingBox3D getBoundingBox3D() {
    return model.getBoundingBox3D();
  }

  /**
   * Free locations are removed from the model and the graph while the registry still lists them;
   * clearSources runs last because it empties that list.
   */
  public void clearSourceLocations() {
    for (Source source : pathLocations.getSourceList()) {
      model.removeFreeLocation(source.getFreeLocation());
      graphModel.removeFreeLocation(source.getFreeLocation());
    }
    pathLocations.clearSources();
    paths = null;
    layeredPaths = null;
  }

  public void clearSinkLocations() {
    for (Sink sink : pathLocations.getSinkList()) {
      model.removeFreeLocation(sink.getFreeLocation());
      graphModel.removeFreeLocation(sink.getFreeLocation());
    }
    pathLocations.clearSinks();
    paths = null;
    layeredPaths = null;
  }

  /**
   * Tries any layer first; if none accepts the placement, retries on the layer the location is
   * already on. Returns false and leaves the location unchanged when both attempts fail.
   */
  public boolean placePathLocation(PlaceData<PathLocation> placeData, boolean onlyVisible) {
    FreePermeabilityLocation freeLocation = model.addFreeLocation(placeData, onlyVisible);
    PathLocation pathLocation = placeData.getObject();
    if (freeLocation == null) {
      PermeabilityLayer layer = pathLocation.getLayer();
      freeLocation = model.addFreeLocation(layer, placeData);
    }
    if (freeLocation != null) {
      setFreeLocation(pathLocation, freeLocation);
      return true;
    }
    return false;
  }

  /**
   * The new free location is already in the model from addFreeLocation; this step only drops the
   * old one from the model and graph, adds the new one to the graph and rebinds the path location.
   */
  private void setFreeLocation(PathLocation pathLocation, FreePermeabilityLocation freeLocation) {
    model.removeFreeLocation(pathLocation.getFreeLocation());
    graphModel.removeFreeLocation(pathLocation.getFreeLocation());
    graphModel.addFreeLocation(freeLocation);
    pathLocations.setFreeLocation(pathLocation, freeLocation);
    paths = null;
    layeredPaths = null;
  }

  public void setEvaluation(EvaluatorType evaluator) {
    this.evaluator = evaluator;
    paths = null;
    layeredPaths = null;
  }

  public PermeabilityLayer getPermeabilityLayer(int layer) {
    return model.getLayer(layer);
  }

  public List<PermeabilityLayer> getPermeabilityLayerList(Plane3D plane, List<PermeabilityLayer> result) {
    return model.getPermeabilityLayerList(plane, result);
  }

  /**
   * A source weight feeds the weighted source vertices in getPaths, so the cached flow must be
   * cleared.
   */
  public void setSourceWeight(Source source, int weight) {
    pathLocations.setSourceWeight(source, weight);
    paths = null;
    layeredPaths = null;
  }
}
