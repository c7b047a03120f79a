/*
 * Checks how PermeabilityModel turns two floors into layers, whether given as 3D polygons, 2D
 * polygons with optional planes, or meshes, and how free locations, picks and links behave on
 * them. Each test builds the L-shaped room at z 0 and the square floor with a square hole at z 3
 * from the Plans fixtures. The angle-map helper reduces a layer to its corner angles. Within each
 * test, later steps rely on earlier ones: locations are added before picks, and links are made
 * before the layers are replaced.
 */
package cdr.spatialAnalysis.model.permeabilityModel;

import static cdr.spatialAnalysis.Plans.*;
import static org.junit.jupiter.api.Assertions.*;

import cdr.geometry.primitives.ArrayVector3D;
import cdr.geometry.primitives.Entities;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Ray3D;
import cdr.interaction.data.insert.PointInsertData;
import cdr.interaction.data.insert.RayInsertData;
import cdr.interaction.data.pick.PickData;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorPolygons2D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.states.BoundaryAngle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PermeabilityModelTest {

	/**
	 * Keys on the point, so two boundary locations at one point would count once; the sizes
	 * asserted below count distinct corners.
	 */
	private static Map<Point2D, BoundaryAngle> angles(PermeabilityLayer layer) {
		Map<Point2D, BoundaryAngle> angles = new HashMap<>();
		for (BoundaryPermeabilityLocation location : layer.iterableBoundaryLocations())
			angles.put(location.getPoint(), location.getBoundaryAngle());
		return angles;
	}

	/**
	 * Shared by the polygon and mesh tests, so both input forms must give the same layers: the
	 * room's six corners with only (4,4) reflex, and the upper floor's four outer and four hole
	 * corners, where the hole corners read as reflex from the floor.
	 */
	private static void assertTwoFloors(PermeabilityModel model) {
		assertEquals(2, model.getLayers());
		Map<Point2D, BoundaryAngle> room = angles(model.getLayer(0));
		assertEquals(6, room.size());
		assertEquals(BoundaryAngle.REFLEX, room.get(p(4, 4)));
		for (Point2D corner : Arrays.asList(p(0, 0), p(10, 0), p(10, 4), p(4, 10), p(0, 10)))
			assertEquals(BoundaryAngle.CONVEX, room.get(corner), corner.toString());
		Map<Point2D, BoundaryAngle> floor = angles(model.getLayer(1));
		assertEquals(8, floor.size());
		for (Point2D corner : Arrays.asList(p(2, 2), p(2, 4), p(4, 4), p(4, 2)))
			assertEquals(BoundaryAngle.REFLEX, floor.get(corner), corner.toString());
		assertEquals(BoundaryAngle.CONVEX, floor.get(p(6, 6)));
		assertEquals(1, model.getLayer(1).getIndex());
		// Layer 1's plane is horizontal at z 3, so any (x, y), here (5, 5), gives 3.
		assertEquals(3f, model.getLayer(1).getPlane().calculateZ(5, 5), 1e-6f);
	}

	@Test
	void polygonLayersGiveOneBoundaryLocationPerVertexWithItsAngle() {
		PermeabilityModel model = new PermeabilityModel();
		model.setPolygonLayers(twoFloors());
		assertTwoFloors(model);
	}

	@Test
	void polygons2DCreatorGivesTheSameLayersAndAStraightVertex() {
		PermeabilityModel model = new PermeabilityModel();
		// The room gains (0,5), midway along its left edge from (0,10) to (0,0), which yields the
		// straight angle and the seventh location.
		List<Polygon2DWithHoles> polygons = Arrays.asList(
				polygon2D(new float[] { 0, 0, 10, 0, 10, 4, 4, 4, 4, 10, 0, 10, 0, 5 }), polygon2D(SQUARE_6, HOLE_2));
		model.setLayers(new PermeabilityLayerCreatorPolygons2D(polygons));
		Map<Point2D, BoundaryAngle> room = angles(model.getLayer(0));
		assertEquals(7, room.size());
		assertEquals(BoundaryAngle.STRAIGHT, room.get(p(0, 5)));
		assertEquals(BoundaryAngle.REFLEX, room.get(p(4, 4)));
		assertEquals(BoundaryAngle.REFLEX, angles(model.getLayer(1)).get(p(2, 2)));
		// with no planes every layer lies at z 0
		assertEquals(0f, model.getLayer(1).getPlane().calculateZ(1, 1));
		// One plane per polygon, in the same order, lifts the second layer to z 3.
		model.setLayers(new PermeabilityLayerCreatorPolygons2D(polygons,
				Arrays.asList(Entities.xyPlane(0), Entities.xyPlane(3))));
		assertEquals(3f, model.getLayer(1).getPlane().calculateZ(1, 1));
	}


	@Test
	void meshLayersExtractTheirPolygonWithItsHole() {
		PermeabilityModel model = new PermeabilityModel();
		model.setMeshLayers(twoFloorMeshes());
		assertTwoFloors(model);
		Polygon2DWithHoles floor = model.getLayer(1).getPolygon2D();
		// The 6 by 6 outer square gives 36 and the 2 by 2 hole gives 4, so the mesh's inner edges
		// become a hole of the floor.
		assertEquals(36f, floor.getOuterContour().getArea(), 1e-4f);
		assertEquals(1, floor.getInnerContourCount());
		assertEquals(4f, floor.iterableInnerContours().iterator().next().getArea(), 1e-4f);
		assertEquals(3f, model.getLayer(1).getPolygon3D().getOuterContour().getVertex(0).z(), 1e-6f);
	}

	@Test
	void freeLocationsLandOnTheLayerThatThePointOrRayMeets() {
		PermeabilityModel model = new PermeabilityModel();
		model.setPolygonLayers(twoFloors());
		// With the flag true, a hidden layer is passed over, as the steps after setVisible show;
		// here both layers are visible.
		FreePermeabilityLocation upper = model.addFreeLocation(new PointInsertData(p(1, 1, 3)), true);
		assertSame(model.getLayer(1), upper.getLayer());
		assertTrue(upper.isInside());
		FreePermeabilityLocation lower = model.addFreeLocation(new PointInsertData(p(8, 2, 0)), true);
		assertSame(model.getLayer(0), lower.getLayer());
		// the face that holds it
		assertNotNull(lower.getFace());
		assertTrue(model.getLayer(0).iterableFreeLocations(lower.getFace()).iterator().hasNext());

		// a ray from above meets the upper floor first, or the room through the hole
		Ray3D down = new Ray3D(p(1, 1, 10), new ArrayVector3D(0, 0, -1));
		assertSame(model.getLayer(1), model.addFreeLocation(new RayInsertData(down), true).getLayer());
		// (3, 3) lies inside the hole spanning 2 to 4, so the ray passes the upper floor and lands
		// on the room at z 0.
		FreePermeabilityLocation throughHole = model.addFreeLocation(
				new RayInsertData(new Ray3D(p(3, 3, 10), new ArrayVector3D(0, 0, -1))), true);
		assertSame(model.getLayer(0), throughHole.getLayer());
		assertEquals(p(3, 3, 0), throughHole.getPoint3D(null));

		// a hidden layer is skipped only when asked
		model.setVisible(1, false);
		assertNull(model.addFreeLocation(new PointInsertData(p(1, 1, 3)), true));
		assertSame(model.getLayer(0), model.addFreeLocation(new RayInsertData(down), true).getLayer());
		assertSame(model.getLayer(1), model.addFreeLocation(new PointInsertData(p(1, 1, 3)), false).getLayer());

		// no layer under the point
		assertNull(model.addFreeLocation(new PointInsertData(p(8, 8, 0)), false));
		// z 1.5 lies between the floors at 0 and 3, on neither plane.
		assertNull(model.addFreeLocation(new PointInsertData(p(1, 1, 1.5f)), false));
		// put straight on a layer but in no face
		FreePermeabilityLocation outside = model.addFreeLocation(model.getLayer(0), new PointInsertData(p(8, 8)));
		assertFalse(outside.isInside());
		assertNull(outside.getFace());
		// Seven: upper, lower, the two downward rays, the ray after hiding, the point added with
		// the flag false, and outside; the null results add nothing.
		assertEquals(7, model.getFreeLocations(null).size());
		model.removeFreeLocation(lower);
		assertFalse(model.getLayer(0).iterableFreeLocations(lower.getFace()).iterator().hasNext());
	}

	@Test
	void picksLinksAndNewLayersKeepLocationsAndLinks() {
		PermeabilityModel model = new PermeabilityModel();
		model.setPolygonLayers(twoFloors());
		FreePermeabilityLocation a = model.addFreeLocation(new PointInsertData(p(8, 2, 0)), false);
		FreePermeabilityLocation b = model.addFreeLocation(new PointInsertData(p(9, 3, 0)), false);

		PermeabilityLocation corner = model.pickPermeabilityLocation(p(4, 4, 0), false);
		assertTrue(corner instanceof BoundaryPermeabilityLocation);
		PermeabilityLocation upperCorner = model.pickPermeabilityLocation(p(4, 4, 3), false);
		assertSame(model.getLayer(1), upperCorner.getLayer());
		// An exact hit on a free location returns it, while half a unit away finds nothing.
		assertSame(a, model.pickPermeabilityLocation(p(8, 2, 0), false));
		assertNull(model.pickPermeabilityLocation(p(8, 2.5f, 0), false));

		// Within radius 1 of (8.6, 2.6), b at (9, 3) lies 0.57 away and a at (8, 2) lies 0.85
		// away; the pick yields b.
		PickData pick = new PickData(p(8.6f, 2.6f, 0), 1);
		model.pickFreePermeabilityLocation(pick, false);
		assertSame(b, pick.getResult().getObject());
		PickData miss = new PickData(p(5, 1, 0), 1);
		// (5, 1) is 3.16 from a and 4.47 from b, both beyond the radius of 1.
		assertNull(model.findFreePermeabilityLocation(miss, false));

		PermeabilityLink link = model.createLink(corner, upperCorner);
		assertTrue(((BoundaryPermeabilityLocation) corner).hasPermeabilityLinks());
		model.removeLink(link);
		assertFalse(((BoundaryPermeabilityLocation) corner).hasPermeabilityLinks());
		assertFalse(model.iterableLinks().iterator().hasNext());
		model.createLink(corner, upperCorner);
		// a corner with two links keeps its flag when one of them goes
		model.removeLink(model.createLink(corner, model.pickPermeabilityLocation(p(6, 6, 3), false)));
		assertTrue(((BoundaryPermeabilityLocation) corner).hasPermeabilityLinks());

		// Rebuilding the layers keeps the two free locations and the one remaining link, but as
		// new objects at the same points, and the rebuilt start corner keeps its link flag.
		model.setPolygonLayers(twoFloors());
		assertEquals(2, model.getFreeLocations(null).size());
		assertNotSame(a, model.pickPermeabilityLocation(p(8, 2, 0), false));
		PermeabilityLink kept = model.iterableLinks().iterator().next();
		assertEquals(p(4, 4, 0), kept.getStart().getPoint3D(null));
		assertEquals(p(4, 4, 3), kept.getEnd().getPoint3D(null));
		assertTrue(((BoundaryPermeabilityLocation) kept.getStart()).hasPermeabilityLinks());

		// The box spans the room's z 0 to the floor's z 3 and reaches x 10 at the room's right
		// edge.
		BoundingBox3D box = model.getBoundingBox3D();
		assertEquals(0f, box.minZ());
		assertEquals(3f, box.spanZ());
		assertEquals(10f, box.maxX());
		// Only the layer lying in the plane z 3 is listed.
		assertEquals(Arrays.asList(model.getLayer(1)), model.getPermeabilityLayerList(Entities.xyPlane(3), null));
	}
}
