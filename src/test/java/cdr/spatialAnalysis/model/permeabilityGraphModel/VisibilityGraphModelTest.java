/*
 * Tests visibility graph models built over a PermeabilityModel's layers: full, movement,
 * multiple-paths, free-locations-only and subset graphs. The helpers read one layer's edges as
 * unordered pairs of 2D end points, each mapped to its edge type. The assertions show the L-room's
 * corners: (0,0), (10,0), (10,4), (4,4), (4,10) and (0,10). On the two-floor plan, links join the
 * layers, and the combined 3D graph is checked against its layers and links. Free locations added
 * or removed after a graph is built are passed to the graph as well as the model.
 */
package cdr.spatialAnalysis.model.permeabilityGraphModel;

import static cdr.spatialAnalysis.Plans.*;
import static org.junit.jupiter.api.Assertions.*;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point2D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.interaction.data.insert.PointInsertData;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityGraph;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityGraphLayer;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.VisibilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl.FreeLocationsGraphModel;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl.FreeLocationsSubsetGraphModel;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl.FullVisibilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl.MultiplePathsVisibilityGraphModel;
import cdr.spatialAnalysis.model.permeabilityGraphModel.visibilityGraphModel.impl.VisibilityMovementGraphModel;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class VisibilityGraphModelTest {

	/**
	 * One L-room layer at height 0, with a free location at each given x, y.
	 */
	private static PermeabilityModel room(float[]... free) {
		PermeabilityModel model = new PermeabilityModel();
		model.setPolygonLayers(Arrays.asList(polygon3D(0, L_ROOM)));
		for (float[] xy : free)
			model.addFreeLocation(new PointInsertData(p(xy[0], xy[1], 0)), false);
		return model;
	}

	/**
	 * Picks the permeability location at a point and casts it; tests call it only on points
	 * holding free locations.
	 */
	private static FreePermeabilityLocation free(PermeabilityModel model, float x, float y, float z) {
		return (FreePermeabilityLocation) model.pickPermeabilityLocation(p(x, y, z), false);
	}

	/** Each edge by the points of its two ends, with its type; fails on an edge listed twice. */
	private static Map<Set<Point2D>, VisibilityEdge> edges(VisibilityGraphModel model, int layer) {
		// put returns the previous value, so assertNull fails as soon as an edge between the same
		// two points appears twice. The final count check ties the iterated edges to the layer's
		// Euclidean graph.
		VisibilityGraphLayer graphLayer = model.getPermeabilityGraph().getLayer(layer);
		Map<Set<Point2D>, VisibilityEdge> edges = new HashMap<>();
		for (GraphEdge e : graphLayer.iterableEdges()) {
			Set<Point2D> ends = new HashSet<>(Arrays.asList(graphLayer.getPosition(e.getStartVertex()),
					graphLayer.getPosition(e.getEndVertex())));
			assertNull(edges.put(ends, graphLayer.getVisibilityEdge(e)), "twice: " + ends);
		}
		assertEquals(graphLayer.getEuclideanGraph().edgeCount(), edges.size());
		return edges;
	}

	private static Set<Point2D> pair(Point2D a, Point2D b) {
		return new HashSet<>(Arrays.asList(a, b));
	}

	/**
	 * Other ends of every edge touching the point; the result is a set, so repeated ends collapse.
	 */
	private static Set<Point2D> neighbours(Map<Set<Point2D>, VisibilityEdge> edges, Point2D point) {
		Set<Point2D> result = new HashSet<>();
		for (Set<Point2D> ends : edges.keySet())
			if (ends.contains(point))
				for (Point2D end : ends)
					if (!end.equals(point))
						result.add(end);
		return result;
	}

	@Test
	void fullGraphJoinsEveryLocationToWhatItSeesInsideTheRoom() {
		VisibilityGraphModel graph = new FullVisibilityGraphModel(room(new float[] { 8, 2 }, new float[] { 2, 8 }));
		Map<Set<Point2D>, VisibilityEdge> edges = edges(graph, 0);
		// Eight vertices: six corners plus the two free locations.
		assertEquals(8, graph.getPermeabilityGraph().getLayer(0).getEuclideanGraph().vertexCount());
		// 11 pairs of corners see each other, A and B four corners each
		assertEquals(19, edges.size());
		assertEquals(new HashSet<>(Arrays.asList(p(10, 0), p(10, 4), p(4, 4), p(0, 0))), neighbours(edges, p(8, 2)));
		assertEquals(new HashSet<>(Arrays.asList(p(4, 4), p(4, 10), p(0, 10), p(0, 0))), neighbours(edges, p(2, 8)));
		assertEquals(VisibilityEdge.CONTOUR, edges.get(pair(p(8, 2), p(4, 4))));
		assertEquals(VisibilityEdge.NONCONTOUR, edges.get(pair(p(8, 2), p(10, 0))));
		// Each edge is sampled in steps of 0.05, and every sample must lie in one arm of the room,
		// x ≤ 4 or y ≤ 4.
		for (Set<Point2D> ends : edges.keySet()) {
			Point2D[] e = ends.toArray(new Point2D[2]);
			for (float t = 0; t <= 1; t += 0.05f) {
				float x = e[0].x() + t * (e[1].x() - e[0].x()), y = e[0].y() + t * (e[1].y() - e[0].y());
				assertTrue(x <= 4 || y <= 4, "outside the room: " + ends);
			}
		}
	}

	@Test
	void movementAndMultiplePathsGraphsKeepReflexAndLinkedCornersOnLinkedLayers() {
		PermeabilityModel model = new PermeabilityModel();
		model.setPolygonLayers(twoFloors());
		model.addFreeLocation(new PointInsertData(p(8, 2, 0)), false);
		model.addFreeLocation(new PointInsertData(p(2, 8, 0)), false);
		model.addFreeLocation(new PointInsertData(p(1, 1, 3)), false);
		// the upper end first: the link is still listed at the lower layer
		model.createLink(model.pickPermeabilityLocation(p(4, 4, 3), false), model.pickPermeabilityLocation(p(4, 4, 0), false));
		// a link keeps the convex corner (10,0)
		model.createLink(model.pickPermeabilityLocation(p(10, 0, 0), false), model.pickPermeabilityLocation(p(6, 0, 3), false));

		// The movement graph keeps only some corners, so its edges are far fewer than the full
		// graph's.
		VisibilityMovementGraphModel movement = new VisibilityMovementGraphModel(model);
		Map<Set<Point2D>, VisibilityEdge> lower = edges(movement, 0);
		// The lower floor keeps A, B, the reflex corner (4,4) and the linked corner (10,0); other
		// convex corners are dropped.
		assertEquals(new HashSet<>(Arrays.asList(pair(p(8, 2), p(4, 4)), pair(p(2, 8), p(4, 4)), pair(p(8, 2), p(10, 0)),
				pair(p(10, 0), p(4, 4)))), lower.keySet());
		assertEquals(VisibilityEdge.CONTOUR, lower.get(pair(p(8, 2), p(10, 0))));
		// upper floor: the hole's reflex corners, the linked (6,0) and the free location
		Map<Set<Point2D>, VisibilityEdge> upper = edges(movement, 1);
		// The movement graph has no direct edge from the free location (1,1) to (2,2); (0,0) is
		// not joined at all.
		assertFalse(upper.containsKey(pair(p(1, 1), p(2, 2))));
		assertTrue(neighbours(upper, p(0, 0)).isEmpty());
		for (VisibilityEdge e : upper.values())
			assertTrue(e == VisibilityEdge.CONTOUR || e == VisibilityEdge.INTERIOR);
		Map<Set<Point2D>, VisibilityEdge> multiple = edges(new MultiplePathsVisibilityGraphModel(model), 1);
		// The multiple-paths graph holds every movement edge, plus NONCONTOUR edges such as
		// (1,1)-(2,2).
		assertEquals(VisibilityEdge.NONCONTOUR, multiple.get(pair(p(1, 1), p(2, 2))));
		assertTrue(multiple.keySet().containsAll(upper.keySet()));
		assertTrue(neighbours(multiple, p(0, 0)).isEmpty());

		VisibilityGraph graph = movement.getPermeabilityGraph();
		// Both links are listed at layer 0, the first with its ends in the order given to
		// createLink.
		assertEquals(2, graph.getConnections(0, null).size());
		assertTrue(graph.getConnections(1, null).isEmpty());
		LineSegment3D link = graph.getConnections(0, null).iterator().next();
		assertEquals(p(4, 4, 3), link.getStartPoint());
		assertEquals(p(4, 4, 0), link.getEndPoint());
		Graph3D euclidean = graph.getEuclideanGraph(null);
		int vertices = 0;
		for (int i = 0; i < 2; i++)
			vertices += graph.getLayer(i).getEuclideanGraph().vertexCount();
		// The combined graph joins the layers' vertices, so its count is their sum.
		assertEquals(vertices, euclidean.vertexCount());
		// Its edges are those of both layers plus one per link.
		assertEquals(lower.size() + upper.size() + 2, euclidean.edgeCount());
		// The lower reflex corner joins its own floor and, through the link, the corner above it.
		GraphVertex corner = euclidean.getVertex(p(4, 4, 0));
		Set<GraphVertex> joined = new HashSet<>();
		for (GraphEdge e : corner.iterableEdges())
			joined.add(e.getOther(corner));
		assertTrue(joined.contains(euclidean.getVertex(p(4, 4, 3))));
		assertTrue(joined.contains(euclidean.getVertex(p(8, 2, 0))));
	}

	@Test
	void freeLocationsGraphsJoinOnlyFreeLocationsAndTheSubsetOnlyItsOwn() {
		// A (8,2) and B (2,8) see no other free location; C (9,3) and D (6,1) see A and each other
		PermeabilityModel model = room(new float[] { 8, 2 }, new float[] { 2, 8 }, new float[] { 9, 3 }, new float[] { 6, 1 });
		// Only the pairs among A, C and D that see each other are joined; B sees none of them.
		Map<Set<Point2D>, VisibilityEdge> all = edges(new FreeLocationsGraphModel(model), 0);
		assertEquals(new HashSet<>(Arrays.asList(pair(p(8, 2), p(9, 3)), pair(p(8, 2), p(6, 1)), pair(p(9, 3), p(6, 1)))),
				all.keySet());
		assertEquals(VisibilityEdge.INTERIOR, all.get(pair(p(8, 2), p(9, 3))));
		Map<Set<Point2D>, VisibilityEdge> subset = edges(
				new FreeLocationsSubsetGraphModel(model, Arrays.asList(free(model, 9, 3, 0), free(model, 8, 2, 0))), 0);
		// The subset graph joins only its two given locations, even though D also sees them.
		assertEquals(new HashSet<>(Arrays.asList(pair(p(9, 3), p(8, 2)))), subset.keySet());
	}

	@Test
	void addingAndRemovingAFreeLocationAfterTheBuildChangesItsEdges() {
		PermeabilityModel model = room(new float[] { 8, 2 }, new float[] { 2, 8 });
		VisibilityMovementGraphModel graph = new VisibilityMovementGraphModel(model);
		// A and B each join only (4,4).
		assertEquals(2, edges(graph, 0).size());
		FreePermeabilityLocation c = model.addFreeLocation(new PointInsertData(p(9, 3, 0)), false);
		// C is added to the model first, then to the graph, and joins A and the corner.
		graph.addFreeLocation(c);
		assertEquals(new HashSet<>(Arrays.asList(p(8, 2), p(4, 4))), neighbours(edges(graph, 0), p(9, 3)));
		FreePermeabilityLocation a = free(model, 8, 2, 0);
		model.removeFreeLocation(a);
		// Removing A from both drops A's edges, leaving C and B each joined to (4,4).
		graph.removeFreeLocation(a);
		assertEquals(new HashSet<>(Arrays.asList(pair(p(9, 3), p(4, 4)), pair(p(2, 8), p(4, 4)))), edges(graph, 0).keySet());

		// a location added first to a model not yet built is not joined twice
		VisibilityMovementGraphModel lazy = new VisibilityMovementGraphModel(model);
		lazy.addFreeLocation(c);
		// Still two edges, and three vertices (B, C and (4,4)), so adding C again makes no
		// duplicate vertex or edge.
		assertEquals(2, edges(lazy, 0).size());
		assertEquals(3, lazy.getPermeabilityGraph().getLayer(0).getEuclideanGraph().vertexCount());
	}
}
