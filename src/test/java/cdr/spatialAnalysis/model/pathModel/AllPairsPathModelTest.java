/*
 * Tests AllPairsPathModel on plans from Plans, where each location pair adds one unit of flow
 * along its cheapest route. Each test sets the geometry, and optionally links between floors,
 * before adding locations. It then reads getPaths, a FlowModel3D, through the static helpers. The
 * helpers key edges by their unordered end points, so assertions name routes by coordinates rather
 * than by graph objects. getPaths is re-read after every location, evaluation or geometry change,
 * so each assertion sees the state after the latest call. NearestSinkPathModelTest reuses
 * edgeFlows and pair.
 */
package cdr.spatialAnalysis.model.pathModel;

import static cdr.spatialAnalysis.Plans.*;
import static org.junit.jupiter.api.Assertions.*;

import cdr.geometry.primitives.ArrayVector3D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Ray3D;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;
import cdr.graph.model.flow.FlowEdge;
import cdr.graph.model.flow.FlowVertex;
import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.interaction.data.insert.PointInsertData;
import cdr.interaction.data.pick.PickData;
import cdr.interaction.data.place.PlaceData;
import cdr.spatialAnalysis.model.pathModel.locations.PathLocation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AllPairsPathModelTest {

	/** The flow of each edge, keyed by its two end points. */
	static Map<Set<Point3D>, Float> edgeFlows(FlowModel3D flow) {
		// Keying by an unordered pair finds an edge whatever its direction; two edges with the
		// same two ends would leave only the last one's flow in the map.
		Map<Set<Point3D>, Float> flows = new HashMap<>();
		for (FlowEdge e : flow.iterableFlowEdges()) {
			LineSegment3D s = flow.getLineSegment(e);
			flows.put(pair(s.getStartPoint(), s.getEndPoint()), e.getFlow());
		}
		return flows;
	}

	/**
	 * Vertex flow keyed by position, so a location's point also reads the flow passing through it.
	 */
	static Map<Point3D, Float> vertexFlows(FlowModel3D flow) {
		Map<Point3D, Float> flows = new HashMap<>();
		for (FlowVertex v : flow.iterableFlowVertices())
			flows.put(flow.getPosition(v), v.getFlow());
		return flows;
	}

	/**
	 * pair(a, b) equals pair(b, a), so lookups never depend on which end an edge starts from.
	 */
	static Set<Point3D> pair(Point3D a, Point3D b) {
		return new HashSet<>(Arrays.asList(a, b));
	}

	/**
	 * Sums the geometric length of every flow edge regardless of its flow, so a shared edge counts
	 * once however many pairs use it.
	 */
	static float length(FlowModel3D flow) {
		float length = 0;
		for (FlowEdge e : flow.iterableFlowEdges())
			length += flow.getLineSegment(e).getLength();
		return length;
	}

	/**
	 * A single layer at height 0 with no links; later assertions show its inner corner at (4,4).
	 */
	private static AllPairsPathModel lRoom() {
		AllPairsPathModel model = new AllPairsPathModel();
		model.setGeometryPolygons(Arrays.asList(polygon3D(0, L_ROOM)), Collections.emptyList());
		return model;
	}

	@Test
	void metricPathsCarryOnePerPairOfLocations() {
		AllPairsPathModel model = lRoom();
		model.addLocation(p(8, 2, 0), false);
		model.addLocation(p(2, 8, 0), false);
		Map<Set<Point3D>, Float> flows = edgeFlows(model.getPaths());
		// One pair cannot see the other end directly, so its route bends at (4,4) and makes two
		// edges.
		assertEquals(2, flows.size());
		assertEquals(1f, flows.get(pair(p(8, 2, 0), p(4, 4, 0))));
		assertEquals(1f, flows.get(pair(p(4, 4, 0), p(2, 8, 0))));
		// Each leg has dx and dy of 4 and 2, so it is sqrt(20) ≈ 4.472 long; the two together give
		// 8.944.
		assertEquals(8.944f, length(model.getPaths()), 1e-3f);
		assertEquals(1f, vertexFlows(model.getPaths()).get(p(4, 4, 0)));

		// C sees A: the pairs A-B and C-B both pass (4,4)-B
		model.addLocation(model.getPermeabilityLayer(0), p(9, 3));
		// Three locations give three pairs. A-C is direct, and A-B and C-B both end on the shared
		// leg (4,4)-B, whose flow is 2. A's vertex carries A-B and A-C, so its flow is also 2.
		flows = edgeFlows(model.getPaths());
		assertEquals(4, flows.size());
		assertEquals(1f, flows.get(pair(p(8, 2, 0), p(9, 3, 0))));
		assertEquals(1f, flows.get(pair(p(8, 2, 0), p(4, 4, 0))));
		assertEquals(1f, flows.get(pair(p(9, 3, 0), p(4, 4, 0))));
		assertEquals(2f, flows.get(pair(p(4, 4, 0), p(2, 8, 0))));
		assertEquals(2f, vertexFlows(model.getPaths()).get(p(8, 2, 0)));
		assertEquals(2f, model.getPaths().getMaxEdgeFlow());
	}

	@Test
	void angularPathsTurnLessAndDepthPathsTakeFewerEdges() {
		// two pillars: the shortest way weaves over the first and under the second
		AllPairsPathModel model = new AllPairsPathModel();
		// A 20 by 10 outer rectangle with two rectangular holes, (5,2)-(7,6) and (13,4)-(15,8).
		model.setGeometryPolygons(Arrays.asList(polygon3D(0, new float[] { 0, 0, 20, 0, 20, 10, 0, 10 },
				new float[] { 5, 2, 5, 6, 7, 6, 7, 2 }, new float[] { 13, 4, 13, 8, 15, 8, 15, 4 })),
				Collections.emptyList());
		model.addLocation(p(1, 5.5f, 0), false);
		model.addLocation(p(19, 5.5f, 0), false);
		Map<Set<Point3D>, Float> metric = edgeFlows(model.getPaths());
		// The metric route needs five edges, crossing diagonally between the top of the first hole
		// and the bottom of the second.
		assertEquals(5, metric.size());
		assertTrue(metric.containsKey(pair(p(7, 6, 0), p(13, 4, 0))));
		float metres = length(model.getPaths());
		assertEquals(18.628f, metres, 1e-3f);

		// over both pillars: 0.76 radians of turns against 1.13, but 0.35 m longer
		model.setEvaluation(EvaluatorType.Angular);
		// Changing the evaluation changes the next getPaths result. Angular cost picks exactly the
		// three edges passing over both holes.
		Map<Set<Point3D>, Float> angular = edgeFlows(model.getPaths());
		Set<Set<Point3D>> over = new HashSet<>(Arrays.asList(pair(p(1, 5.5f, 0), p(13, 8, 0)),
				pair(p(13, 8, 0), p(15, 8, 0)), pair(p(15, 8, 0), p(19, 5.5f, 0))));
		assertEquals(over, angular.keySet());
		// The angular route is longer in metres, so the metric result above is not simply
		// repeated.
		assertTrue(length(model.getPaths()) > metres + 0.3f);

		// no way has fewer than three edges
		model.setEvaluation(EvaluatorType.Depth);
		// Depth counts edges, and the three-edge route over both holes is also the fewest.
		assertEquals(over, edgeFlows(model.getPaths()).keySet());

		// in the L-room the turn at (4,4) is the only way for angular as for metric
		model = lRoom();
		// A fresh model with the angular evaluation set before any location is added.
		model.setEvaluation(EvaluatorType.Angular);
		model.addLocation(p(8, 2, 0), false);
		model.addLocation(p(2, 8, 0), false);
		assertEquals(new HashSet<>(Arrays.asList(pair(p(8, 2, 0), p(4, 4, 0)), pair(p(4, 4, 0), p(2, 8, 0)))),
				edgeFlows(model.getPaths()).keySet());
	}

	@Test
	void linkedLayersSplitThePathsIntoLayersAndConnections() {
		AllPairsPathModel model = new AllPairsPathModel();
		LineSegment3D missing = new LineSegment3D(p(8, 8, 0), p(4, 4, 3));
		model.setGeometryPolygons(twoFloors(), Arrays.asList(new LineSegment3D(p(4, 4, 0), p(4, 4, 3)), missing));
		// Only the second link is reported as failed; the vertical link at (4,4) is accepted and
		// used below.
		assertEquals(Arrays.asList(missing), model.getFailedConnections());
		model.addLocation(p(8, 2, 0), false);
		// A downward ray from z = 10 places the location on the upper layer, at (1, 1.5, 3) as the
		// edges below show.
		PathLocation upper = model.addLocation(new Ray3D(p(1, 1.5f, 10), new ArrayVector3D(0, 0, -1)), false);
		assertEquals(1, upper.getLayer().getIndex());

		// Four edges in all: one on the lower floor, the vertical connection, and two on the upper
		// floor.
		assertEquals(4, edgeFlows(model.getPaths()).size());
		assertEquals(Collections.singleton(pair(p(8, 2, 0), p(4, 4, 0))), edgeFlows(model.getPaths(0)).keySet());
		// The connection is listed under layer 0, its lower end, and layer 1 lists none.
		assertEquals(Collections.singleton(pair(p(4, 4, 0), p(4, 4, 3))),
				edgeFlows(model.getPathConnections(0)).keySet());
		assertEquals(new HashSet<>(Arrays.asList(pair(p(4, 4, 3), p(2, 4, 3)), pair(p(2, 4, 3), p(1, 1.5f, 3)))),
				edgeFlows(model.getPaths(1)).keySet());
		assertTrue(edgeFlows(model.getPathConnections(1)).isEmpty());
	}

	@Test
	void locationsArePickedMovedRemovedAndKeptOnANewGeometry() {
		AllPairsPathModel model = lRoom();
		PathLocation a = model.addLocation(p(8, 2, 0), false);
		PathLocation b = model.addLocation(p(2, 8, 0), false);
		PathLocation c = model.addLocation(p(9, 3, 0), false);

		// With pick radius 1, the point (8.3, 2.3) is about 0.42 from A.
		PickData pick = new PickData(p(8.3f, 2.3f, 0), 1);
		model.testPathLocation(pick, false);
		assertSame(a, pick.getResult().getObject());
		// The nearest location to (5,1) is A, at sqrt(10) ≈ 3.16, beyond the radius, so nothing is
		// picked.
		PickData miss = new PickData(p(5, 1, 0), 1);
		model.testPathLocation(miss, false);
		assertNull(miss.getResult().getObject());

		model.removeLocation(c);
		// Removing a path location also removes its free location from the permeability model.
		assertEquals(2, model.getPermeabilityModel().getFreeLocations(null).size());
		assertEquals(8.944f, length(model.getPaths()), 1e-3f);
		// B moved to (1,1) sees A
		model.placePathLocation(new PlaceData<>(new PointInsertData(p(1, 1, 0)), b), false);
		// From (1,1) A is in direct view, so the bend at (4,4) disappears and a single edge
		// remains.
		assertEquals(Collections.singleton(pair(p(8, 2, 0), p(1, 1, 0))), edgeFlows(model.getPaths()).keySet());
		assertEquals(2, model.getPermeabilityModel().getFreeLocations(null).size());

		// New geometry keeps both locations in order and rebinds them to the new model's layer 0;
		// the flow result is unchanged.
		model.setGeometryPolygons(twoFloors(), Collections.emptyList());
		assertEquals(Arrays.asList(a, b), model.getPathLocationList());
		assertSame(model.getPermeabilityLayer(0), b.getLayer());
		assertEquals(Collections.singleton(pair(p(8, 2, 0), p(1, 1, 0))), edgeFlows(model.getPaths()).keySet());

		// Clearing empties both the path locations and their free locations, leaving no flow
		// edges.
		model.clearPathLocations();
		assertTrue(model.getPermeabilityModel().getFreeLocations(null).isEmpty());
		assertFalse(model.getPaths().iterableFlowEdges().iterator().hasNext());
	}
}
