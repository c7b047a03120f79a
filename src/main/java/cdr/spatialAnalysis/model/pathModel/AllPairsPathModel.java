/*
 * Builds and caches all-pairs flow paths between user-placed locations on a permeability model
 * made from polygons or meshes. The geometry becomes layers, connection segments link them, and a
 * graph model mirrors the result. Each path location wraps a free location that is registered in
 * the permeability model, in the graph model and in the location list. Paths are computed lazily
 * from the graph's Euclidean form using the chosen evaluator, then split per layer on demand. Each
 * change to geometry, locations or evaluator nulls both caches, so the next getter recomputes.
 */
package cdr.spatialAnalysis.model.pathModel;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.geometry.primitives.Ray3D;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.graph.methods.flow.AllPairsFlow3D;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;
import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.interaction.data.insert.InsertData;
import cdr.interaction.data.insert.PointInsertData;
import cdr.interaction.data.insert.RayInsertData;
import cdr.interaction.data.pick.PickData;
import cdr.interaction.data.place.PlaceData;
import cdr.mesh.datastructure.Mesh3D;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.model.pathModel.layeredPaths.LayeredFlowModel3D;
import cdr.spatialAnalysis.model.pathModel.locations.AllPairsPathLocations;
import cdr.spatialAnalysis.model.pathModel.locations.ConcretePathLocation;
import cdr.spatialAnalysis.model.pathModel.locations.PathLocation;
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

public class AllPairsPathModel {

	/**
	 * Chooses which AllPairsFlow3D method getPaths calls; Metric until setEvaluation changes it.
	 */
	private EvaluatorType evaluator = EvaluatorType.Metric;

	private final PermeabilityModel model;
	private final AllPairsPathLocations pathLocations;
	private final PermeabilityGraphModel graphModel;

	/**
	 * Cached flow result; null means it must be recomputed by getPaths.
	 */
	private FlowModel3D paths;
	/**
	 * Per-layer split of paths; it is nulled wherever paths is, so it never outlives the flow it
	 * was built from.
	 */
	private LayeredFlowModel3D layeredPaths;
	/**
	 * Starts as an immutable empty list; each addConnections run replaces it with a new list, so
	 * it holds only the latest geometry's failures.
	 */
	private List<LineSegment3D> failedConnections = Collections.emptyList();

	public AllPairsPathModel() {
		model = new PermeabilityModel();
		pathLocations = new AllPairsPathLocations();
		// The graph model is built over the same permeability model, so updateModel reflects that
		// model's layers and links.
		graphModel = new VisibilityMovementGraphModel(model);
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

	public void setGeometryPolygons( //
			List<Polygon3DWithHoles> polygons, //
			Collection<LineSegment3D> connections) {
		setGeometry( //
				new PermeabilityLayerCreatorPolygons3D(polygons), //
				connections);
	}

	public void setGeometryMeshes( //
			List<Mesh3D> meshes, Collection<LineSegment3D> connections) {
		setGeometry( //
				new PermeabilityLayerCreatorMeshes3D(meshes), //
				connections);
	}

	private void setGeometry( //
			PermeabilityLayerCreator creator, //
			Collection<LineSegment3D> connections) {
		// The model is emptied and the graph model updated before the new layers are set, so
		// neither keeps state from the old geometry.
		model.clear();
		graphModel.updateModel();
		paths = null;
		layeredPaths = null;
		model.setLayers(creator);
		// Links are picked against the new layers, so they must be added after setLayers and
		// before the graph model rebuilds.
		addConnections(connections);
		graphModel.updateModel();

		// re-attach existing path locations to the new geometry, falling back to the first layer
		for (PathLocation pathLocation : pathLocations.getLocationList()) {
			// The old 3D position is re-inserted with onlyVisible false, so hidden layers can also
			// accept it.
			Point3D p = pathLocation.getPoint3D(null);
			FreePermeabilityLocation location = model.addFreeLocation( //
					new PointInsertData(p), //
					false);
			// If no layer accepts the 3D point, the location's 2D point is placed on the first
			// layer instead.
			if (location == null) {
				location = model.addFreeLocation( //
						model.getLayer(0), //
						new PointInsertData(pathLocation.getPoint()));
			}
			pathLocation.setFreeLocation(location);
			graphModel.addFreeLocation(location);
		}
	}

	/**
	 * A segment becomes a link only if both endpoints pick a location, and the end is picked only
	 * after the start succeeds. For example, with three segments where the second's end misses,
	 * two links are created and failedConnections holds the second segment unchanged.
	 */
	private void addConnections(Collection<LineSegment3D> links) {
		failedConnections = new ArrayList<>();
		for (LineSegment3D link : links) {
			PermeabilityLocation start = model.pickPermeabilityLocation( //
					link.getStartPoint(), //
					false);
			if (start != null) {
				PermeabilityLocation end = model.pickPermeabilityLocation( //
						link.getEndPoint(), //
						false);
				if (end != null) {
					model.createLink(start, end);
					continue;
				}
			}
			failedConnections.add(link);
		}
	}

	public Collection<LineSegment3D> getFailedConnections() {
		return failedConnections;
	}

	/**
	 * Shares the lazily built layeredPaths with getPaths(int). The first call of either one also
	 * forces the full getPaths computation.
	 */
	public FlowModel3D getPathConnections(int layer) {
		if (layeredPaths == null) {
			layeredPaths = new LayeredFlowModel3D(model, getPaths());
		}
		return layeredPaths.getConnections(layer);
	}

	public FlowModel3D getPaths(int layer) {
		if (layeredPaths == null) {
			layeredPaths = new LayeredFlowModel3D(model, getPaths());
		}
		return layeredPaths.getLayer(layer);
	}

	public FlowModel3D getPaths() {
		if (paths == null) {
			// Locations are resolved to vertices of this freshly built graph, so the flow is
			// always computed against the current graph model.
			Graph3D graph = graphModel.getPermeabilityGraph().getEuclideanGraph(null);
			AllPairsFlow3D apf = new AllPairsFlow3D();
			List<GraphVertex> locations = pathLocations.getLocationVertices(graph);
			switch (evaluator) {
			case Metric:
				paths = apf.allPairsFlowMetric(graph, locations);
				break;
			case Angular:
				paths = apf.allPairsFlowAngular(graph, locations);
				break;
			case Depth:
				paths = apf.allPairsFlowDepth(graph, locations);
				break;
			// Any other evaluator leaves paths null, so the result is null and the work is retried
			// on every call.
			default:
				break;
			}
		}
		return paths;
	}

	/**
	 * The free location is passed on without a null check, unlike the InsertData overload.
	 */
	public PathLocation addLocation(PermeabilityLayer layer, Point2D point) {
		return addLocation(model.addFreeLocation( //
				layer, //
				new PointInsertData(point)));
	}

	/**
	 * When the model cannot place the data, null is returned and nothing is registered in the list
	 * or the graph model.
	 */
	public PathLocation addLocation(InsertData data, boolean onlyVisible) {
		FreePermeabilityLocation location = model.addFreeLocation(data, onlyVisible);
		if (location != null) {
			return addLocation(location);
		}
		return null;
	}

	public PathLocation addLocation(Point3D point, boolean onlyVisible) {
		return addLocation( //
				new PointInsertData(point), //
				onlyVisible);
	}

	public PathLocation addLocation(Ray3D ray, boolean onlyVisible) {
		return addLocation( //
				new RayInsertData(ray), //
				onlyVisible);
	}

	/**
	 * Registers the location in the location list and the graph model, then drops both caches
	 * because the vertex set changed.
	 */
	private PathLocation addLocation(FreePermeabilityLocation location) {
		PathLocation pathLocation = new ConcretePathLocation(location);
		pathLocations.addLocation(pathLocation);
		graphModel.addFreeLocation(location);
		paths = null;
		layeredPaths = null;
		return pathLocation;
	}

	/**
	 * Removes the location from all three stores it was registered in.
	 */
	public void removeLocation(PathLocation location) {
		pathLocations.removeLocation(location);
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
	 * A separate PickData is used for the model pick, so the caller's data is tested only when the
	 * picked free location belongs to a path location. It is then tested with that location and
	 * its 3D point.
	 */
	public void testPathLocation(PickData data, boolean onlyVisible) {
		PickData permeabilityTest = data.getNewPickData();
		model.pickFreePermeabilityLocation(permeabilityTest, onlyVisible);
		FreePermeabilityLocation picked = (FreePermeabilityLocation) permeabilityTest.getResult().getObject();
		if (picked != null) {
			PathLocation location = pathLocations.getPathLocation(picked);
			if (location != null) {
				data.test(location, location.getPoint3D(null));
			}
		}
	}

	public Iterable<PathLocation> iterablePathLocations(int layer) {
		return pathLocations.iterableLocations(layer);
	}

	public List<PathLocation> getPathLocationList() {
		return pathLocations.getLocationList();
	}

	/**
	 * Drops geometry and locations together, unlike clearPathLocations, which keeps the geometry.
	 */
	public void clear() {
		pathLocations.clear();
		model.clear();
		graphModel.updateModel();
		paths = null;
		layeredPaths = null;
	}

	public BoundingBox3D getBoundingBox3D() {
		return model.getBoundingBox3D();
	}

	public void clearPathLocations() {
		// Each free location is removed from the model and the graph model while the list still
		// holds it; the list is emptied afterwards.
		for (PathLocation pathLocation : pathLocations.getLocationList()) {
			model.removeFreeLocation(pathLocation.getFreeLocation());
			graphModel.removeFreeLocation(pathLocation.getFreeLocation());
		}
		pathLocations.clear();
		paths = null;
		layeredPaths = null;
	}

	public void placePathLocation( //
			PlaceData<PathLocation> placeData, //
			boolean onlyVisible) {
		// First tries to place on the layers allowed by onlyVisible; on failure, retries on the
		// layer the location already belongs to.
		FreePermeabilityLocation freeLocation = model.addFreeLocation(placeData, onlyVisible);
		PathLocation pathLocation = placeData.getObject();
		if (freeLocation == null) {
			PermeabilityLayer layer = pathLocation.getLayer();
			freeLocation = model.addFreeLocation(layer, placeData);
		}
		setFreeLocation(pathLocation, freeLocation);
	}

	private void setFreeLocation( //
			PathLocation pathLocation, //
			FreePermeabilityLocation freeLocation) {
		// The old free location is removed before the new one is added to the graph. The model
		// already received the new one in placePathLocation.
		model.removeFreeLocation(pathLocation.getFreeLocation());
		graphModel.removeFreeLocation(pathLocation.getFreeLocation());
		graphModel.addFreeLocation(freeLocation);
		pathLocations.setFreeLocation(pathLocation, freeLocation);
		paths = null;
		layeredPaths = null;
	}

	/**
	 * Caches are dropped even if the evaluator is unchanged.
	 */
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

}
