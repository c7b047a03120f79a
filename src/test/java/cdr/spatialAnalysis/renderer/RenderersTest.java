package cdr.spatialAnalysis.renderer;

import static cdr.spatialAnalysis.Plans.*;
import static org.junit.jupiter.api.Assertions.*;

import cdr.geometry.primitives.LineSegment3D;
import cdr.graph.methods.paths.evaluateCost.EvaluatorType;
import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.interaction.data.insert.PointInsertData;
import cdr.joglFramework.camera.GLCamera;
import cdr.spatialAnalysis.model.isovistModel.IsovistModel;
import cdr.spatialAnalysis.model.isovistModel.locations.IsovistLocation;
import cdr.spatialAnalysis.model.pathModel.AllPairsPathModel;
import cdr.spatialAnalysis.model.pathModel.NearestSinkPathModel;
import cdr.spatialAnalysis.model.pathModel.locations.Source;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.renderer.styles.AllPairsPathModelStyle;
import cdr.spatialAnalysis.renderer.styles.IsovistModelStyle;
import cdr.spatialAnalysis.renderer.styles.NearestSinkPathModelStyle;
import cdr.spatialAnalysis.renderer.styles.PermeabilityModelStyle;

import com.jogamp.opengl.util.gl2.GLUT;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import javax.media.opengl.GL2;

import org.junit.jupiter.api.Test;

/**
 * Draws the models offscreen (Offscreen: seen from above, 20 pixels a unit, (x,y) at pixel
 * (20x+20, 20y+20)) and reads the colours back.
 */
class RenderersTest {

	private static int channel(int c, int i) {
		return c >> 16 - 8 * i & 255;
	}

	private static void assertColour(int rgb, int c, String what) {
		for (int i = 0; i < 3; i++)
			assertTrue(Math.abs(channel(rgb, i) - channel(c, i)) <= 2, what + ": " + Integer.toHexString(c));
	}

	private static void assertGrey(float grey, int c, String what) {
		assertColour(Math.round(grey * 255) * 0x010101, c, what);
	}

	private static boolean dark(int c) {
		return channel(c, 0) + channel(c, 1) + channel(c, 2) < 480;
	}

	/** How many pixels of a row (or column) from a to b pass the test. */
	private static int count(Offscreen image, boolean row, int index, int a, int b, IntPredicate test) {
		int n = 0;
		for (int k = a; k <= b; k++)
			n += test.test(row ? image.pixel(k, index) : image.pixel(index, k)) ? 1 : 0;
		return n;
	}

	private static List<LineSegment3D> link() {
		return Arrays.asList(new LineSegment3D(p(4, 10, 0), p(6, 6, 3)));
	}

	@Test
	void layersFillByHeightWithOutlinesHolesAndConnections() {
		AllPairsPathModel model = new AllPairsPathModel();
		model.setGeometryPolygons(twoFloors(), link());
		PermeabilityModel layers = model.getPermeabilityModel();
		PermeabilityModelStyle style = new PermeabilityModelStyle();
		style.setBoundaryLineWidth(3);
		style.setIslandLineWidth(3);
		style.setConnectionLineWidth(3);
		PermeabilityModelRenderer renderer = new PermeabilityModelRenderer(style);
		Consumer<GL2> scene = gl -> {
			renderer.renderPermeabilityModelFill(gl, layers);
			renderer.renderPermeabilityModelLines(gl, layers);
			renderer.renderConnections(gl, model.getPermeabilityGraph(), 0);
		};
		Offscreen solid = Offscreen.draw(scene);
		style.setBoundaryStipple(true);
		Offscreen stippled = Offscreen.draw(scene);

		assertGrey(0.9f, solid.at(8, 2), "the L-room, lowest");
		assertGrey(0.98f, solid.at(5, 5), "the square, highest");
		assertGrey(0.9f, solid.at(3, 3), "the L-room through the hole");
		assertGrey(0.8f, solid.at(5, 8), "the link between the floors");
		// the L-room's bottom edge (row 20) beyond the square; the hole's left edge (column 60)
		assertEquals(40, count(solid, true, 20, 150, 189, RenderersTest::dark));
		int dashes = count(stippled, true, 20, 150, 189, RenderersTest::dark);
		assertTrue(dashes > 10 && dashes < 30, "stippled " + dashes);
		assertEquals(36, count(stippled, false, 60, 62, 97, RenderersTest::dark));

		// a lone floor has no height range: the middle grey
		PermeabilityModel lone = new PermeabilityModel();
		lone.setPolygonLayers(Arrays.asList(polygon3D(3, L_ROOM)));
		assertGrey(0.94f, Offscreen.draw(gl -> renderer.renderPermeabilityModelFill(gl, lone)).at(8, 2), "a lone floor");
	}

	@Test
	void isovistsFillFaintlyWithLinesAndLocationCircles() {
		IsovistModel model = new IsovistModel();
		model.setGeometryPolygons3D(twoFloors());
		model.addLocation(new PointInsertData(p(8, 2, 0)), false);
		model.addLocation(new PointInsertData(p(2, 8, 0)), false);
		model.addLocation(new PointInsertData(p(5, 1, 3)), false);
		IsovistModelRenderer renderer = new IsovistModelRenderer(new IsovistModelStyle());
		Offscreen image = Offscreen.draw(gl -> {
			renderer.renderPermeabilityModelFill(gl, model.getPermeabilityModel());
			renderer.renderIsovistsFill(gl, model.iterableIsovistLocations());
			for (int i = 0; i < model.getLayers(); i++)
				renderer.renderIsovistsLines(gl, model.getPermeabilityLayer(i).getPlane(), model.iterableIsovistLocations(i));
			for (IsovistLocation location : model.iterableIsovistLocations())
				renderer.renderIsovistLocation(gl, location);
		});
		// white floors, 5% darker under each isovist that sees the point
		assertGrey(0.95f, image.at(9, 3), "seen from (8,2)");
		assertGrey(0.95f * 0.95f, image.at(1, 3), "seen from (8,2) and (2,8)");
		assertGrey(0.95f * 0.95f * 0.95f, image.at(1, 1), "seen from all three");
		// the edge of (2,8)'s isovist from the corner (4,4) to (6,0) crosses (5,2)
		assertTrue(count(image, true, 60, 118, 122, c -> channel(c, 0) < 140) > 0, "isovist line");
		// a circle of radius 0.2 (4 pixels) round (8,2)
		assertTrue(count(image, true, 60, 183, 184, RenderersTest::dark) > 0, "circle");
		assertGrey(0.95f, image.at(8, 2), "inside the circle");
	}

	@Test
	void allPairsFlowsInWidthsAndHuesOrGreyOverTheGraphWithLocationsOnTop() {
		AllPairsPathModel model = new AllPairsPathModel();
		model.setGeometryPolygons(twoFloors(), link());
		model.addLocation(p(8, 2, 0), false);
		model.addLocation(p(2, 8, 0), false);
		model.addLocation(p(1, 1, 0), false);
		model.addLocation(p(5, 5, 3), false);
		FlowModel3D paths = model.getPaths();
		AllPairsPathModelRenderer renderer = new AllPairsPathModelRenderer(new AllPairsPathModelStyle());
		Offscreen[] images = new Offscreen[2];
		for (int k = 0; k < 2; k++) {
			boolean hues = k == 0;
			images[k] = Offscreen.draw(gl -> {
				for (int i = 0; i < model.getLayers(); i++) {
					renderer.renderPermeabilityLayerFill(gl, model.getPermeabilityLayer(i), model.getBoundingBox3D());
					renderer.renderPermeabilityLayerLines(gl, model.getPermeabilityLayer(i));
					renderer.renderPermeabilityGraph(gl, model.getPermeabilityGraph().getLayer(i));
					renderer.renderConnections(gl, model.getPermeabilityGraph(), i);
				}
				if (hues)
					renderer.renderPathsFlowHues(gl, paths, 0, paths.getMaxEdgeFlow());
				else
					renderer.renderPathsFlowGrays(gl, paths, 0, paths.getMaxEdgeFlow());
				renderer.renderLocations(gl, model.getPathLocationList());
			});
		}
		Offscreen hues = images[0], greys = images[1];
		// flows of 3 (the link: the three pairs with (5,5) upstairs), 2 and 1 of 3: red 4 pixels
		// wide, yellow-green 3 wide, cyan-green 2 wide
		assertColour(0xff0000, hues.at(5, 8), "flow 3");
		assertEquals(4, count(hues, true, 180, 100, 140, c -> c == 0xff0000));
		assertColour(0xaaff00, hues.at(6, 3), "flow 2");
		assertEquals(3, count(hues, false, 140, 60, 100, c -> c == 0xaaff00));
		assertColour(0x00ffaa, hues.at(4.5f, 1.5f), "flow 1");
		assertEquals(2, count(hues, false, 110, 20, 60, c -> c == 0x00ffaa));
		// or in half black
		assertGrey(0.5f, greys.at(5, 8), "flow 3 in grey");
		assertGrey(0.45f, greys.at(6, 3), "flow 2 in grey over the L-room");
		// the upper floor's graph edge from (6,6) to (2,4), 0.2 black over its 0.98 grey
		assertGrey(0.98f * 0.8f, hues.at(5, 5.5f), "graph edge");
		// the location (8,2): black of size 4 on white of size 8
		assertColour(0, hues.pixel(180, 60), "location");
		assertColour(0xffffff, hues.pixel(177, 60), "location rim");
		assertColour(0xffffff, hues.pixel(183, 61), "location rim");
	}

	/** The label of window point (x, y): GLUT's strokes of text 5 pixels right, on a white box. */
	private static void assertLabel(Offscreen image, float x, float y, String text) {
		GLUT glut = new GLUT();
		Offscreen expected = Offscreen.draw(gl -> {
			Offscreen.windowView(gl);
			gl.glTranslatef(x + 5, y, 0);
			gl.glScalef(0.075f, 0.075f, 0.075f);
			gl.glColor3f(0, 0, 0);
			gl.glLineWidth(0.5f);
			glut.glutStrokeString(GLUT.STROKE_ROMAN, text);
		});
		int strokes = 0;
		for (int i = (int) x + 5; i <= x + 5 + 0.075f * glut.glutStrokeLengthf(GLUT.STROKE_ROMAN, text); i++) {
			for (int j = (int) y; j < y + 9; j++) {
				int c = image.pixel(i, j);
				assertEquals(dark(expected.pixel(i, j)), dark(c), text + " at " + i + "," + j);
				assertTrue(dark(c) || c == 0xffffff, "white box at " + i + "," + j);
				strokes += dark(c) ? 1 : 0;
			}
		}
		assertTrue(strokes > 5, text);
	}

	/** A sink and a source of weight 3 on the L-room, a source of weight 3 on the unlinked square. */
	private static NearestSinkPathModel nearestSinkModel() {
		NearestSinkPathModel model = new NearestSinkPathModel();
		model.setGeometryPolygons(twoFloors(), Collections.emptyList());
		model.addSink(new PointInsertData(p(1.6f, 7.2f, 0)), false);
		model.addSource(new PointInsertData(p(8, 1, 0)), 3, false);
		model.addSource(new PointInsertData(p(4.5f, 4.5f, 3)), 3, false);
		return model;
	}

	/** The floors, the paths if given, then labels at the window points that the view projects. */
	private static Offscreen draw(NearestSinkPathModel model, DistanceFlowModel3D paths, BiConsumer<GL2, GLCamera> labels) {
		NearestSinkPathModelRenderer renderer = new NearestSinkPathModelRenderer(new NearestSinkPathModelStyle());
		return Offscreen.draw(gl -> {
			for (int i = 0; i < model.getLayers(); i++)
				renderer.renderPermeabilityLayerFill(gl, model.getPermeabilityLayer(i), model.getBoundingBox3D());
			if (paths != null) {
				renderer.renderMetricPaths(gl, paths, 0, paths.getMaxEdgeFlow(), paths.getMaxDistance());
				renderer.renderSourceLocations(gl, model.getSourceList());
				renderer.renderSinkLocations(gl, model.getSinkList());
			}
			GLCamera camera = Offscreen.camera(gl);
			Offscreen.windowView(gl);
			labels.accept(gl, camera);
		});
	}

	@Test
	void nearestSinkPathsShadeByDistanceAndSourcesShowTheirDistance() {
		NearestSinkPathModel model = nearestSinkModel();
		DistanceFlowModel3D paths = model.getPaths();
		NearestSinkPathModelRenderer renderer = new NearestSinkPathModelRenderer(new NearestSinkPathModelStyle());
		Offscreen image = draw(model, paths, (gl, camera) -> renderer.renderDistanceSourceLabel(gl, camera,
				EvaluatorType.Metric, false, paths, model.getSourceList()));
		// 5 m from (8,1) to the corner (4,4), 4 m on to the sink: red at the source, blue at the
		// sink, 4 pixels wide (flow 3 of 3)
		int nearSource = image.at(7.6f, 1.3f), nearSink = image.at(2.08f, 6.56f);
		assertTrue(channel(nearSource, 0) > 200 && channel(nearSource, 2) < 60, Integer.toHexString(nearSource));
		assertTrue(channel(nearSink, 2) > 180 && channel(nearSink, 0) < 40, Integer.toHexString(nearSink));
		assertEquals(4, count(image, false, 140, 50, 90, c -> Math.abs(channel(c, 0) - channel(c, 2)) > 80));
		// right of (8,1) and (4.5,4.5)
		assertLabel(image, 180, 40, "9m");
		assertLabel(image, 110, 110, "Lost");
	}

	@Test
	void labelsShowWalkingTimesDegreesSinkFlowsAndSourceWeightsButNoneBehindTheEye() {
		NearestSinkPathModel model = nearestSinkModel();
		DistanceFlowModel3D metric = model.getPaths();
		List<Source> sources = model.getSourceList();
		NearestSinkPathModelRenderer renderer = new NearestSinkPathModelRenderer(new NearestSinkPathModelStyle());
		// 9 m at 1.3 m/s
		assertLabel(draw(model, null, (gl, camera) -> renderer.renderDistanceSourceLabel(gl, camera,
				EvaluatorType.Metric, true, metric, sources)), 180, 40, "7s");
		Offscreen flows = draw(model, null, (gl, camera) -> {
			renderer.renderFlowSinkLabel(gl, camera, metric, model.getSinkList());
			renderer.renderFlowSourceLabel(gl, camera, metric, sources);
		});
		assertLabel(flows, 52, 164, "3");
		assertLabel(flows, 180, 40, "3");
		assertLabel(flows, 110, 110, "3");

		// in perspective from z 2, the square (z 3) lies behind the eye: its source would be
		// labelled at (180,90)
		int[][] views = new int[2][];
		for (int k = 0; k < 2; k++) {
			List<Source> labelled = sources.subList(0, 2 - k);
			views[k] = Offscreen.draw(gl -> {
				gl.glMatrixMode(GL2.GL_PROJECTION);
				gl.glLoadIdentity();
				gl.glFrustum(-2, 2, -2, 2, 1, 100);
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				gl.glTranslatef(-5.5f, -4, -2);
				GLCamera camera = Offscreen.camera(gl);
				Offscreen.windowView(gl);
				renderer.renderDistanceSourceLabel(gl, camera, EvaluatorType.Metric, false, metric, labelled);
			}).pixels();
		}
		assertTrue(Arrays.stream(views[0]).anyMatch(c -> c == 0), "the label of (8,1)");
		assertArrayEquals(views[1], views[0]);

		// the sources take the vertices of the graph that paths were found on last
		model.setEvaluation(EvaluatorType.Angular);
		DistanceFlowModel3D angular = model.getPaths();
		// the path turns by 16.26 degrees at (4,4)
		assertLabel(draw(model, null, (gl, camera) -> renderer.renderDistanceSourceLabel(gl, camera,
				EvaluatorType.Angular, false, angular, sources)), 180, 40, "16");
	}
}
