/*
 * Tests NearestSinkPathModel, where each source sends its weight as flow to its nearest sink.
 * getPaths returns a DistanceFlowModel3D holding each vertex's cost to that sink and each edge's
 * flow. Sinks and sources live on the two-floor plan, and links between the floors are passed when
 * the model is built. The tests check cost, flow and the split into layers and connections as
 * sinks, sources, weights, evaluation and geometry change. Edge helpers come from
 * AllPairsPathModelTest.
 */
package cdr.spatialAnalysis.model.pathModel;

import static cdr.spatialAnalysis.Plans.*;
import static cdr.spatialAnalysis.model.pathModel.AllPairsPathModelTest.edgeFlows;
import static cdr.spatialAnalysis.model.pathModel.AllPairsPathModelTest.pair;
import static org.junit.jupiter.api.Assertions.*;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;
import cdr.graph.model.distanceFlow.DistanceFlowEdge;
import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.interaction.data.insert.PointInsertData;
import cdr.interaction.data.pick.PickData;
import cdr.interaction.data.place.PlaceData;
import cdr.spatialAnalysis.model.pathModel.locations.PathLocation;
import cdr.spatialAnalysis.model.pathModel.locations.Sink;
import cdr.spatialAnalysis.model.pathModel.locations.Source;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class NearestSinkPathModelTest {

	/**
	 * With no arguments the floors are unlinked, so the upper floor cannot reach a lower sink.
	 */
	private static NearestSinkPathModel twoFloorModel(LineSegment3D... links) {
		NearestSinkPathModel model = new NearestSinkPathModel();
		model.setGeometryPolygons(twoFloors(), Arrays.asList(links));
		return model;
	}

	/**
	 * Cost from the location's vertex to its nearest sink; the tests expect -1 when no sink is
	 * reachable.
	 */
	private static float distance(NearestSinkPathModel model, PathLocation location) {
		DistanceFlowModel3D paths = model.getPaths();
		return paths.getDistance(location.getGraphVertex());
	}

	/** The distances at each flow edge's two ends, keyed by the end points. */
	private static Map<Set<Point3D>, Set<Float>> edgeDistances(DistanceFlowModel3D paths) {
		// Each edge's two end costs form an unordered set. The loop also checks that an edge's
		// start cost matches the cost stored at its graph edge's start vertex.
		Map<Set<Point3D>, Set<Float>> distances = new HashMap<>();
		for (DistanceFlowEdge e : paths.iterableDistanceFlowEdges()) {
			LineSegment3D s = paths.getLineSegment(e);
			assertEquals(paths.getDistance(e.getGraphEdge().getStartVertex()), e.getStartDistance());
			distances.put(pair(s.getStartPoint(), s.getEndPoint()),
					new HashSet<>(Arrays.asList(e.getStartDistance(), e.getEndDistance())));
		}
		return distances;
	}

	@Test
	void aWeightedSourceFlowsToItsNearestSink() {
		NearestSinkPathModel model = twoFloorModel();
		model.addSink(new PointInsertData(p(2, 8, 0)), false);
		Source source = model.addSource(new PointInsertData(p(8, 2, 0)), 3, false);
		// Source to sink bends at (4,4): two legs of sqrt(20) each, about 8.944 in total.
		assertEquals(8.944f, distance(model, source), 1e-3f);
		assertEquals(8.944f, model.getPaths().getMaxDistance(), 1e-3f);
		Map<Set<Point3D>, Float> flows = edgeFlows(model.getPaths());
		assertEquals(2, flows.size());
		// Weight 3 becomes a flow of 3 on each edge of the route.
		assertEquals(3f, flows.get(pair(p(8, 2, 0), p(4, 4, 0))));
		assertEquals(3f, flows.get(pair(p(4, 4, 0), p(2, 8, 0))));
		// The length of one leg, so the costs along the route are 2·half, half and 0.
		float half = (float) Math.sqrt(20);
		Map<Set<Point3D>, Set<Float>> distances = edgeDistances(model.getPaths());
		// The far leg runs from cost 2·half at the source to half at (4,4); the near leg from half
		// down to 0 at the sink.
		assertEquals(new HashSet<>(Arrays.asList(2 * half, half)), distances.get(pair(p(8, 2, 0), p(4, 4, 0))));
		assertEquals(new HashSet<>(Arrays.asList(half, 0f)), distances.get(pair(p(4, 4, 0), p(2, 8, 0))));

		// a nearer sink takes the flow
		model.addSink(model.getPermeabilityLayer(0), new PointInsertData(p(9, 3)));
		// (9,3) is sqrt(2) ≈ 1.414 from the source, less than 8.944, so all flow switches to it.
		assertEquals(Collections.singleton(pair(p(8, 2, 0), p(9, 3, 0))), edgeFlows(model.getPaths()).keySet());
		assertEquals(1.414f, distance(model, source), 1e-3f);

		// the upper floor has no link: its source reaches no sink
		Source lost = model.addSource(new PointInsertData(p(1, 1, 3)), 2, false);
		// Without a link the upper source reaches no sink, so its cost is -1.
		assertEquals(-1f, distance(model, lost));
		// The unreached source still has a vertex, but it sends no flow and adds no edge.
		assertNotNull(lost.getGraphVertex());
		assertEquals(0f, model.getPaths().getFlow(lost.getGraphVertex()));
		assertEquals(1, edgeFlows(model.getPaths()).size());
	}

	@Test
	void angularCostsTheTurnAndDepthIsRefused() {
		NearestSinkPathModel model = twoFloorModel();
		// Under angular evaluation the cost of a route is its turning.
		model.setEvaluation(EvaluatorType.Angular);
		model.addSink(new PointInsertData(p(2, 8, 0)), false);
		Source source = model.addSource(new PointInsertData(p(8, 2, 0)), 1, false);
		// The legs point along (-4,2) and (-2,4), so cos = 16/20 = 0.8 and acos(0.8) ≈ 0.6435 rad;
		// the cost is that turn alone.
		assertEquals(0.6435f, distance(model, source), 1e-4f);
		assertEquals(2, edgeFlows(model.getPaths()).size());
		model.setEvaluation(EvaluatorType.Depth);
		// Depth is accepted by setEvaluation and only fails when the paths are requested.
		UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, model::getPaths);
		assertEquals("Min depth paths is not supported yet", e.getMessage());
	}

	@Test
	void sinksAndSourcesArePickedMovedWeightedRemovedAndKept() {
		NearestSinkPathModel model = twoFloorModel(new LineSegment3D(p(4, 4, 0), p(4, 4, 3)));
		Sink upper = model.addSink(new PointInsertData(p(1, 1.5f, 3)), false);
		// A 2D point on a given layer, weighted 3.
		Source source = model.addSource(model.getPermeabilityLayer(0), new PointInsertData(p(8, 2)), 3);
		// The same four-edge split between layers and connection as the all-pairs linked test.
		assertEquals(4, edgeFlows(model.getPaths()).size());
		assertEquals(Collections.singleton(pair(p(8, 2, 0), p(4, 4, 0))), edgeFlows(model.getPaths(0)).keySet());
		assertEquals(Collections.singleton(pair(p(4, 4, 0), p(4, 4, 3))),
				edgeFlows(model.getPathConnections(0)).keySet());
		assertEquals(2, edgeFlows(model.getPaths(1)).size());
		assertTrue(edgeFlows(model.getPathConnections(1)).isEmpty());
		model.setSourceWeight(source, 5);
		// A new weight of 5 replaces 3 as the flow on every edge of the route.
		assertEquals(5f, model.getPaths().getMaxEdgeFlow());

		PickData pick = new PickData(p(1, 1.5f, 3), 1);
		// pickPathLocation finds the sink, but pickSource at the same point ignores it.
		model.pickPathLocation(pick, false);
		assertSame(upper, pick.getResult().getObject());
		pick = new PickData(p(1, 1.5f, 3), 1);
		model.pickSource(pick, false);
		assertNull(pick.getResult().getObject());
		pick = new PickData(p(8.3f, 2.3f, 0), 1);
		model.pickSource(pick, false);
		assertSame(source, pick.getResult().getObject());

		// Moving the source returns true and reroutes it from (9,3) through (4,4).
		assertTrue(model.placePathLocation(new PlaceData<PathLocation>(new PointInsertData(p(9, 3, 0)), source), false));
		assertTrue(edgeFlows(model.getPaths()).containsKey(pair(p(9, 3, 0), p(4, 4, 0))));
		// The sink and the source are the two free locations.
		assertEquals(2, model.getPermeabilityModel().getFreeLocations(null).size());

		// a new geometry without the link keeps both, but the source is cut off
		model.setGeometryPolygons(twoFloors(), Collections.emptyList());
		// New geometry without the link keeps both lists, but the lower source is cut off from the
		// upper sink.
		assertEquals(Arrays.asList(upper), model.getSinkList());
		assertEquals(Arrays.asList(source), model.getSourceList());
		assertEquals(-1f, distance(model, source));
		Sink near = model.addSink(new PointInsertData(p(2, 8, 0)), false);
		// A lower sink receives all 5 units; removing it leaves the source unreached again.
		assertEquals(5f, model.getPaths().getFlow(source.getGraphVertex()));
		model.removeSink(near);
		assertEquals(-1f, distance(model, source));

		model.removeSource(source);
		assertTrue(model.getSourceList().isEmpty());
		// Only the sink's free location remains.
		assertEquals(1, model.getPermeabilityModel().getFreeLocations(null).size());
		model.addSource(new PointInsertData(p(8, 2, 0)), 1, false);
		model.clearSinkLocations();
		model.clearSourceLocations();
		// Clearing both lists removes every free location and all flow.
		assertTrue(model.getPermeabilityModel().getFreeLocations(null).isEmpty());
		assertTrue(model.getSinkList().isEmpty() && model.getSourceList().isEmpty());
		assertFalse(model.getPaths().iterableFlowEdges().iterator().hasNext());
	}
}
