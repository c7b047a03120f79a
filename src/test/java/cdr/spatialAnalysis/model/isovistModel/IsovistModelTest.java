/*
 * Checks IsovistModel: the isovist polygons, permeable edges and corners for locations in the
 * L-room and in the square with a hole, and how locations are added, picked, moved, removed and
 * kept when the geometry changes. model builds a one-room model and isovist adds a location and
 * returns its isovist. assertCycle compares polygons from any start vertex, and meshArea sums the
 * areas of the faces of the isovist's mesh. jts converts contours to JTS polygons so validity and
 * containment can be checked by that library.
 */
package cdr.spatialAnalysis.model.isovistModel;

import static cdr.spatialAnalysis.Plans.*;
import static org.junit.jupiter.api.Assertions.*;

import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.interaction.data.insert.PointInsertData;
import cdr.interaction.data.pick.PickData;
import cdr.interaction.data.place.PlaceData;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Vertex;
import cdr.spatialAnalysis.methods.visibility.isovist.PointIsovist2D;
import cdr.spatialAnalysis.model.isovistModel.locations.IsovistLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

class IsovistModelTest {

	private static final float THIRD = 1 / 3f;

	/**
	 * The second argument is null: only the room polygon is given.
	 */
	private static IsovistModel model(Polygon2DWithHoles room) {
		IsovistModel model = new IsovistModel();
		model.setGeometryPolygons2D(Arrays.asList(room), null);
		return model;
	}

	private static PointIsovist2D isovist(IsovistModel model, float x, float y, float z) {
		return model.addLocation(new PointInsertData(p(x, y, z)), false).getIsovist();
	}

	/** The polygon is the given cycle of points, from any start. */
	private static void assertCycle(Polygon2D polygon, float... xy) {
		assertEquals(xy.length / 2, polygon.vertexCount(), polygon.toString());
		int start = 0;
		while (start < polygon.vertexCount() && polygon.getVertex(start).getSquareDistance(p(xy[0], xy[1])) > 1e-10f)
			start++;
		for (int i = 0; i < xy.length / 2; i++) {
			Point2D v = polygon.getVertex((start + i) % polygon.vertexCount());
			assertEquals(xy[2 * i], v.x(), 1e-5f, polygon.toString());
			assertEquals(xy[2 * i + 1], v.y(), 1e-5f, polygon.toString());
		}
	}

	/**
	 * Walks each face's vertices round to the first one and adds its signed area. This equals the
	 * polygon's area when the faces tile it with the same winding.
	 */
	private static float meshArea(Mesh2D mesh) {
		float area = 0;
		for (Face face : mesh.iterableFaces()) {
			List<Point2D> corners = new ArrayList<>();
			Vertex v = face.getFirstVertex();
			do {
				corners.add(mesh.getPosition(v));
				v = face.getNextVertex(v);
			} while (v != face.getFirstVertex());
			area += new Polygon2D(corners).getSignedArea();
		}
		return area;
	}

	/**
	 * JTS needs a closed ring, so the first vertex is repeated at the end.
	 */
	private static Geometry jts(Polygon2D contour) {
		Coordinate[] ring = new Coordinate[contour.vertexCount() + 1];
		for (int i = 0; i <= contour.vertexCount(); i++) {
			Point2D v = contour.getVertex(i % contour.vertexCount());
			ring[i] = new Coordinate(v.x(), v.y());
		}
		return new GeometryFactory().createPolygon(ring);
	}

	private static Set<Point2D> corners(PointIsovist2D isovist) {
		Set<Point2D> corners = new HashSet<>();
		isovist.iterablePermeableCorners().forEach(corners::add);
		return corners;
	}

	@Test
	void lRoomIsovistIsTheLowerArmCutOffAtTheReflexCorner() {
		PointIsovist2D isovist = isovist(model(polygon2D(L_ROOM)), 8, 2, 0);
		// The ray from (8,2) through (4,4) has slope -1/2 and reaches x = 0 at y = 6. The area is
		// the 10 by 4 strip (40) plus the triangle (0,4), (4,4), (0,6) (4), giving 44.
		assertCycle(isovist.getVisibilityPolygon(), 0, 0, 10, 0, 10, 4, 4, 4, 0, 6);
		assertEquals(44f, isovist.getVisibilityPolygon().getSignedArea(), 1e-4f);
		Point2D centroid = isovist.getCentroid(null);
		assertEquals(4.6667f, centroid.x(), 1e-3f);
		assertEquals(2.2424f, centroid.y(), 1e-3f);
		List<LineSegment2D> permeable = new ArrayList<>();
		isovist.iterablePermeableEdges().forEach(permeable::add);
		assertEquals(1, permeable.size());
		assertEquals(1, isovist.getNumberOfPermeableEdges());
		assertEquals(p(4, 4), permeable.get(0).getStartPoint());
		assertEquals(p(0, 6), permeable.get(0).getEndPoint());
		assertEquals(new HashSet<>(Arrays.asList(p(4, 4))), corners(isovist));
		assertEquals(44f, meshArea(isovist.getPolygonAsMesh()), 1e-4f);

		// a convex room is seen whole
		PointIsovist2D square = isovist(model(polygon2D(new float[] { 0, 0, 10, 0, 10, 10, 0, 10 })), 3, 6, 0);
		assertCycle(square.getVisibilityPolygon(), 0, 0, 10, 0, 10, 10, 0, 10);
		assertEquals(100f, square.getVisibilityPolygon().getSignedArea(), 1e-4f);
		assertFalse(square.iterablePermeableEdges().iterator().hasNext());
	}

	@Test
	void theWallsBehindAHoleAreCutOffByPermeableEdgesFromItsCorners() {
		IsovistModel model = new IsovistModel();
		model.setGeometryPolygons3D(twoFloors());
		PointIsovist2D isovist = isovist(model, 1, 1, 3);
		// The ray from (1,1) through (4,2) has slope 1/3 and meets x = 6 at y = 1 + 5/3 = 8/3.
		float far = 8 / 3f;
		assertCycle(isovist.getVisibilityPolygon(), 0, 0, 6, 0, 6, far, 4, 2, 2, 2, 2, 4, far, 6, 0, 6);
		assertEquals(64 / 3f, isovist.getVisibilityPolygon().getSignedArea(), 1e-4f);
		assertEquals(new HashSet<>(Arrays.asList(p(4, 2), p(2, 4))), corners(isovist));
		for (LineSegment2D edge : isovist.iterablePermeableEdges()) {
			Point2D wall = corners(isovist).contains(edge.getStartPoint()) ? edge.getEndPoint() : edge.getStartPoint();
			assertEquals(6f, Math.max(wall.x(), wall.y()), 1e-5f, edge.toString());
		}
		assertEquals(64 / 3f, meshArea(isovist.getPolygonAsMesh()), 1e-4f);

		// the same floor given as a mesh keeps the location and sees the same
		model.setGeometryMeshes3D(twoFloorMeshes());
		// The location added at height 3 stays on layer 1, the upper floor, after the mesh
		// geometry replaces the polygons.
		IsovistLocation kept = model.getIsovistLocationList().get(0);
		assertEquals(1, kept.getLayer().getIndex());
		assertEquals(64 / 3f, kept.getIsovist().getVisibilityPolygon().getSignedArea(), 1e-4f);
		assertEquals(new HashSet<>(Arrays.asList(p(4, 2), p(2, 4))), corners(kept.getIsovist()));
	}

	@Test
	void isovistsFromPointsOnDiagonalsAndInLineWithCornersAreSimpleAndInside() {
		// x, y and the area seen; the first points lie on the mesh diagonal or in line with corners
		float[] lRoom = { 2, 2, 64, 1, 1, 64, 2, 4, 64, 4, 2, 64, 2, 8, 44, 1, 9, 44.8f, 9, 3, 41.6f, 5, 2, 55, 7, 2, 136 * THIRD,
				1, 5, 58 };
		float[] holeRoom = { 1, 1, 64 * THIRD, 5, 5, 64 * THIRD, 1, 2, 21, 3, 1, 16, 0.5f, 3, 18, 1.5f, 1.5f, 20.8f };
		Polygon2DWithHoles[] rooms = { polygon2D(L_ROOM), polygon2D(SQUARE_6, HOLE_2) };
		float[][] points = { lRoom, holeRoom };
		for (int r = 0; r < rooms.length; r++) {
			IsovistModel model = model(rooms[r]);
			Geometry room = jts(rooms[r].getOuterContour());
			for (Polygon2D hole : rooms[r].iterableInnerContours())
				room = room.difference(jts(hole));
			// The 1e-4 buffer lets vertices computed in floats on the room's boundary still count
			// as covered.
			room = room.buffer(1e-4);
			for (int i = 0; i < points[r].length; i += 3) {
				PointIsovist2D isovist = isovist(model, points[r][i], points[r][i + 1], 0);
				Polygon2D polygon = isovist.getVisibilityPolygon();
				String at = "from " + points[r][i] + ", " + points[r][i + 1] + ": " + polygon;
				Set<Point2D> distinct = new HashSet<>();
				polygon.iterableVertices().forEach(distinct::add);
				// A repeated vertex would show up as fewer distinct points than vertices.
				assertEquals(polygon.vertexCount(), distinct.size(), at);
				Geometry seen = jts(polygon);
				// A valid JTS polygon here means the visibility polygon has no self-crossing.
				assertTrue(seen.isValid(), at);
				assertTrue(room.covers(seen), at);
				assertEquals(points[r][i + 2], polygon.getSignedArea(), 1e-4f, at);
				assertEquals(points[r][i + 2], meshArea(isovist.getPolygonAsMesh()), 1e-4f, at);
			}
		}

		// seen along a line through two hole corners to the room's corner the polygon runs out and
		// back along that line; its mesh still covers it
		IsovistModel twoHoles = model(polygon2D(new float[] { 0, 0, 10, 0, 10, 10, 0, 10 },
				new float[] { 6, 4, 6, 6, 8, 6, 8, 4 }, new float[] { 2, 4, 2, 6, 4, 6, 4, 4 }));
		// (9,9) lines up with the hole corners (8,6) and (4,4) and with the room corner (0,0), the
		// case the comment above describes.
		PointIsovist2D spike = isovist(twoHoles, 9, 9, 0);
		assertEquals(56.45714f, spike.getVisibilityPolygon().getSignedArea(), 1e-4f);
		assertEquals(56.45714f, meshArea(spike.getPolygonAsMesh()), 1e-4f);
	}

	@Test
	void aLocationInNoFaceSeesNothingAndOneOnNoLayerIsNotAdded() {
		IsovistModel model = model(polygon2D(L_ROOM));
		// Given a layer explicitly, the location is added even at (8,8), which lies in no face,
		// and its isovist is empty.
		IsovistLocation outside = model.addLocation(model.getPermeabilityLayer(0), new PointInsertData(p(8, 8)));
		PointIsovist2D isovist = outside.getIsovist();
		assertTrue(isovist.isEmpty());
		assertEquals(0, isovist.getVisibilityPolygon().vertexCount());
		assertEquals(0, isovist.getPolygonAsMesh().faceCount());
		assertEquals(0, isovist.getPolygonAsMesh().vertexCount());
		// Without a layer, (8,8,0) falls on no face and z 1 matches no layer, so both return null
		// and the count stays 1.
		assertNull(model.addLocation(new PointInsertData(p(8, 8, 0)), false));
		assertNull(model.addLocation(new PointInsertData(p(2, 2, 1)), false));
		assertEquals(1, model.getLocationCount());
	}


	@Test
	void locationsMoveAreRemovedPickedListedAndKeptByANewGeometry() {
		IsovistModel model = new IsovistModel();
		model.setGeometryPolygons3D(twoFloors());
		IsovistLocation a = model.addLocation(new PointInsertData(p(8, 2, 0)), false);
		IsovistLocation b = model.addLocation(new PointInsertData(p(1, 1, 3)), false);
		IsovistLocation c = model.addLocation(new PointInsertData(p(5, 5, 3)), false);
		// The maximum is taken per layer: layer 1 holds b and c.
		assertEquals(2, model.getMaximumLocationCount());
		List<IsovistLocation> upper = new ArrayList<>();
		model.iterableIsovistLocations(1).forEach(upper::add);
		assertEquals(Arrays.asList(b, c), upper);

		// The radius 1 reaches b at (1,1,3). The same x and y at height 0 finds nothing, since a
		// lies far off at (8,2).
		PickData pick = new PickData(p(1.2f, 1.2f, 3), 1);
		model.pickIsovistLocation(pick, false);
		assertSame(b, pick.getResult().getObject());
		PickData miss = new PickData(p(1.2f, 1.2f, 0), 1);
		model.pickIsovistLocation(miss, false);
		assertNull(miss.getResult().getObject());

		// moved into the upper arm, it sees that arm and the lower one up to the reflex corner
		assertEquals(44f, a.getIsovist().getVisibilityPolygon().getSignedArea(), 1e-4f);
		model.moveIsovistLocation(new PlaceData<>(new PointInsertData(p(2, 8, 0)), a), false);
		// From (2,8) the mirror image of the (8,2) case is seen, cut at (4,4) out to (6,0).
		assertCycle(a.getIsovist().getVisibilityPolygon(), 0, 0, 6, 0, 4, 4, 4, 10, 0, 10);
		assertEquals(new HashSet<>(Arrays.asList(p(4, 4))), corners(a.getIsovist()));
		// moved off every face, it stays on its layer and sees nothing
		model.moveIsovistLocation(new PlaceData<>(new PointInsertData(p(8, 8, 0)), a), false);
		assertEquals(0, a.getLayer().getIndex());
		assertTrue(a.getIsovist().isEmpty());
		assertEquals(1, model.getLocationCount(0));

		model.removeLocation(c);
		assertEquals(2, model.getLocationCount());
		// With c gone, each layer holds one location.
		assertEquals(1, model.getMaximumLocationCount());

		// a new geometry of one floor takes both locations to it
		model.setGeometryPolygons2D(Arrays.asList(polygon2D(SQUARE_6, HOLE_2)), null);
		assertEquals(2, model.getLocationCount(0));
		assertEquals(64 / 3f, b.getIsovist().getVisibilityPolygon().getSignedArea(), 1e-4f);
		assertTrue(a.getIsovist().isEmpty());

		model.clearIsovistLocations();
		assertEquals(0, model.getLocationCount());
		assertEquals(0, model.getLocationCount(0));
		assertEquals(0, model.getMaximumLocationCount());
	}
}
