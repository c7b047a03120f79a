/*
 * Checks DXF writing and reading for the isovist, all-pairs and nearest-sink models, and checks
 * the raw DXF reader. Each model test builds a model on the two floors, calls every exporter step
 * for layer indices 0 and 1, writes the document to the temporary directory and reads it back. The
 * matching importer must then recover the polygons, locations, connections, weights and path
 * labels. The other tests hand-write DXF group-code text through read, lwpolyline and concat, to
 * check how contours nest into polygons with holes, how open polylines and lines are read, and
 * that a truncated file is refused.
 */
package cdr.spatialAnalysis.io.dxf;

import static cdr.spatialAnalysis.Plans.*;
import static org.junit.jupiter.api.Assertions.*;

import cdr.fileIO.dxf2.DXFDocument2;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.geometry.primitives.Text3D;
import cdr.interaction.data.insert.PointInsertData;
import cdr.spatialAnalysis.model.isovistModel.IsovistModel;
import cdr.spatialAnalysis.model.isovistModel.locations.IsovistLocation;
import cdr.spatialAnalysis.model.pathModel.AllPairsPathModel;
import cdr.spatialAnalysis.model.pathModel.NearestSinkPathModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DXFRoundTripTest {

	/**
	 * JUnit gives each test a fresh directory here, so files from one test never reach another.
	 */
	@TempDir
	Path dir;

	/** The link between the two floors of {@link Plans#twoFloors()}. */
	private static final List<LineSegment3D> STAIR = Arrays.asList(new LineSegment3D(p(0, 0, 0), p(0, 0, 3)));

	/**
	 * The file name is fixed, so every call overwrites the previous model.dxf.
	 */
	private DXFDocument2 writeAndRead(DXFDocument2 doc) throws IOException {
		File file = dir.resolve("model.dxf").toFile();
		doc.write(file);
		return DXFDocument2.read(file);
	}

	/**
	 * The groups must alternate code line and value line; they are joined with CRLF and end with
	 * one more line break.
	 */
	private DXFDocument2 read(String... groups) throws IOException {
		File file = dir.resolve("plan.dxf").toFile();
		Files.writeString(file.toPath(), String.join("\r\n", groups) + "\r\n");
		return DXFDocument2.read(file);
	}

	/**
	 * Emits a closed LWPOLYLINE: code 90 carries the vertex count xy.length / 2, flag 70 set to 1
	 * marks it closed, and code 38 carries the elevation z. SQUARE_6 gives a count of 4 followed
	 * by four 10/20 pairs.
	 */
	private static String[] lwpolyline(String layer, float z, float... xy) {
		List<String> g = new ArrayList<>(Arrays.asList("  0", "LWPOLYLINE", "  8", layer, "100", "AcDbPolyline", " 90",
				"" + xy.length / 2, " 70", "1", " 38", "" + z));
		for (int i = 0; i < xy.length; i += 2)
			g.addAll(Arrays.asList(" 10", "" + xy[i], " 20", "" + xy[i + 1]));
		return g.toArray(new String[0]);
	}

	private static String[] concat(String[]... parts) {
		List<String> all = new ArrayList<>();
		for (String[] part : parts)
			all.addAll(Arrays.asList(part));
		return all.toArray(new String[0]);
	}

	/**
	 * The polygons must come lowest first: the L-room at z 0 with no holes, then the square at z 3
	 * with one hole. Contours are compared by toString, so both the start vertex and the winding
	 * must match the Plans arrays.
	 */
	private static void assertTwoFloors(List<Polygon3DWithHoles> polygons) {
		assertEquals(2, polygons.size());
		assertEquals(contour3D(0, L_ROOM).toString(), polygons.get(0).getOuterContour().toString());
		assertFalse(polygons.get(0).iterableInnerContours().iterator().hasNext());
		assertEquals(contour3D(3, SQUARE_6).toString(), polygons.get(1).getOuterContour().toString());
		List<Polygon3D> holes = new ArrayList<>();
		polygons.get(1).iterableInnerContours().forEach(holes::add);
		assertEquals(1, holes.size());
		assertEquals(contour3D(3, HOLE_2).toString(), holes.get(0).toString());
	}

	/**
	 * Joins each label with its position so that both can be compared as one sorted string.
	 */
	private static List<String> texts(DXFDocument2 doc, String layer) {
		List<String> texts = new ArrayList<>();
		for (Text3D text : doc.getText3D(layer, null))
			texts.add(text.getString() + "@" + text.getPosition());
		return texts;
	}

	@Test
	void isovistModelLayersReadBackAsPolygonsAndLocations() throws IOException {
		IsovistModel model = new IsovistModel();
		// the upper floor first: the importer gives the polygons lowest first
		model.setGeometryPolygons3D(Arrays.asList(twoFloors().get(1), twoFloors().get(0)));
		// One location goes on the upper floor and two on the lower floor, one in each arm of the
		// L.
		for (Point3D p : Arrays.asList(p(1, 1, 3), p(2, 8, 0), p(8, 2, 0)))
			assertNotNull(model.addLocation(new PointInsertData(p), false));
		DXFDocument2 doc = new DXFDocument2();
		IsovistDXFExporter exporter = new IsovistDXFExporter();
		// Both layer indices are exported, each onto its own set of suffixed DXF layers.
		for (int layer = 0; layer < 2; layer++) {
			exporter.addBoundary(doc, model, layer);
			exporter.addIslands(doc, model, layer);
			exporter.addLocations(doc, model, layer);
			exporter.addIsovistPolygons(doc, model, layer);
			exporter.addIsovistEdges(doc, model, layer);
		}
		DXFDocument2 read = writeAndRead(doc);
		assertEquals(doc.getLayerNames(), read.getLayerNames());
		assertTrue(read.getLayerNames().containsAll(Arrays.asList("BOUNDARY0", "ISLANDS1", "LOCATION0", "ISOVIST1",
				"ISOVIST_SOLID_EDGES0", "ISOVIST_PERMEABLE_EDGES1")));
		IsovistDXFImporter importer = new IsovistDXFImporter();
		assertTwoFloors(importer.importPermeabilityPolygons(read));
		// Compared as a list, so the order of the read-back locations matters.
		assertEquals(Arrays.asList(p(1, 1, 3), p(2, 8, 0), p(8, 2, 0)), new ArrayList<>(importer.importLocations(read)));
		// the isovist of (2,8) in the L-room reaches round the corner (4,4) to (6,0)
		assertEquals("Polygon3D [(4.0, 4.0, 0.0), (4.0, 10.0, 0.0), (0.0, 10.0, 0.0), (0.0, 0.0, 0.0), (6.0, 0.0, 0.0)]",
				read.getPolygons3D("ISOVIST1", null).iterator().next().toString());
		// One permeable edge comes from each of the two L-room isovists, and each runs out from
		// the corner (4,4).
		assertEquals(2, read.getLineSegments3D("ISOVIST_PERMEABLE_EDGES1", null).size());
		Collection<Polygon2DWithHoles> flat = new PermeabilityModelDXFImporter().importPermeabilityPolygons2D(read);
		// Unlike the 3D import, which comes lowest first, the flat import gives the square with
		// its one hole ahead of the L-room.
		assertEquals(Arrays.asList(1, 0), flat.stream().map(Polygon2DWithHoles::getInnerContourCount).toList());
	}

	@Test
	void allPairsLayersReadBackWithConnectionsAndFlowLabels() throws IOException {
		AllPairsPathModel model = new AllPairsPathModel();
		model.setGeometryPolygons(twoFloors(), STAIR);
		// (8,2) and (2,8) lie in the two arms of the L, while (5,5,3) is on the upper floor and
		// can reach them only through the stair.
		for (Point3D p : Arrays.asList(p(8, 2, 0), p(2, 8, 0), p(5, 5, 3)))
			assertNotNull(model.addLocation(p, false));
		DXFDocument2 doc = new DXFDocument2();
		AllPairsDXFExporter exporter = new AllPairsDXFExporter();
		for (int layer = 0; layer < 2; layer++) {
			exporter.addBoundary(doc, model, layer);
			exporter.addIslands(doc, model, layer);
			exporter.addConnections(doc, model, layer);
			exporter.addLocations(doc, model, layer);
			exporter.addPaths(doc, model, layer);
			exporter.addGraph(doc, model, layer);
		}
		DXFDocument2 read = writeAndRead(doc);
		AllPairsDXFImporter importer = new AllPairsDXFImporter();
		assertTwoFloors(importer.importPermeabilityPolygons(read));
		assertEquals(Arrays.asList(p(8, 2, 0), p(2, 8, 0), p(5, 5, 3)), new ArrayList<>(importer.importLocations(read)));
		// The single stair is read back with its end points in their original order.
		LineSegment3D stair = importer.importConnections(read).iterator().next();
		assertEquals(Arrays.asList(p(0, 0, 0), p(0, 0, 3)), Arrays.asList(stair.getStartPoint(), stair.getEndPoint()));
		// both upper paths run through the stair past the hole's corner (2,4)
		assertEquals(Arrays.asList("2.0@(1.0, 2.0, 3.0)", "2.0@(3.5, 4.5, 3.0)"), texts(read, "PATHS1").stream().sorted().toList());
		// Only segment counts are checked for the lower paths and the upper graph.
		assertEquals(4, read.getLineSegments3D("PATHS0", null).size());
		assertEquals(8, read.getLineSegments3D("GRAPH1", null).size());
	}

	@Test
	void nearestSinkLayersReadBackWithSinksSourcesAndWeights() throws IOException {
		NearestSinkPathModel model = new NearestSinkPathModel();
		model.setGeometryPolygons(twoFloors(), STAIR);
		// One sink sits in the lower arm, a source of weight 3 sits in the upper arm and a source
		// of weight 1 sits on the upper floor.
		model.addSink(new PointInsertData(p(8, 2, 0)), false);
		model.addSource(new PointInsertData(p(2, 8, 0)), 3, false);
		model.addSource(new PointInsertData(p(5, 5, 3)), 1, false);
		DXFDocument2 doc = new DXFDocument2();
		NearestSinkDXFExporter exporter = new NearestSinkDXFExporter();
		for (int layer = 0; layer < 2; layer++) {
			exporter.addBoundary(doc, model, layer);
			exporter.addIslands(doc, model, layer);
			exporter.addConnections(doc, model, layer);
			exporter.addSources(doc, model, layer);
			exporter.addSinks(doc, model, layer);
			exporter.addPaths(doc, model, layer);
			exporter.addGraph(doc, model, layer);
		}
		DXFDocument2 read = writeAndRead(doc);
		NearestSinkDXFImporter importer = new NearestSinkDXFImporter();
		assertTwoFloors(importer.importPermeabilityPolygons(read));
		assertEquals(1, importer.importConnections(read).size());
		assertEquals(Arrays.asList(p(8, 2, 0)), new ArrayList<>(importer.importSinks(read)));
		List<Point3D> sources = new ArrayList<>(importer.importSources(read));
		assertEquals(Arrays.asList(p(2, 8, 0), p(5, 5, 3)), sources);
		// Weights are returned in the order of the sources passed in.
		assertEquals(Arrays.asList(3, 1), importer.importWeights(read, sources));
		// the source of weight 3 goes round the corner (4,4) to the sink
		assertEquals(Arrays.asList("1.0@(4.0, 1.0, 0.0)", "3.0@(3.0, 6.0, 0.0)", "3.0@(6.0, 3.0, 0.0)"),
				texts(read, "PATHS0").stream().sorted().toList());
	}

	@Test
	void planOfLWPolylinesReadsIntoAnIsovistModel() throws IOException {
		// The upper floor's boundary is written before the lower one, yet assertTwoFloors expects
		// lowest first. The second POINT uses plain integers, which must parse as coordinates too.
		DXFDocument2 plan = read(concat(new String[] { "  0", "SECTION", "  2", "ENTITIES" },
				lwpolyline("BOUNDARY", 3, SQUARE_6), lwpolyline("BOUNDARY", 0, L_ROOM), lwpolyline("ISLANDS", 3, HOLE_2),
				new String[] { "  0", "POINT", "  8", "LOCATION", " 10", "2.0", " 20", "8.0", " 30", "0.0", "  0", "POINT",
						"  8", "LOCATION", " 10", "5", " 20", "1", " 30", "3", "  0", "ENDSEC", "  0", "EOF" }));
		IsovistDXFImporter importer = new IsovistDXFImporter();
		List<Polygon3DWithHoles> polygons = importer.importPermeabilityPolygons(plan);
		assertTwoFloors(polygons);
		IsovistModel model = new IsovistModel();
		model.setGeometryPolygons3D(polygons);
		for (Point3D p : importer.importLocations(plan))
			assertNotNull(model.addLocation(new PointInsertData(p), false), p.toString());
		// Layer 0 is the L-room, and its only location (2,8) sees 44, just as (8,2) does by
		// symmetry.
		IsovistLocation room = model.iterableIsovistLocations(0).iterator().next();
		assertEquals(44f, room.getIsovist().getVisibilityPolygon().getArea(), 1e-4f);
		// from (5,1) the hole of the upper floor hides part of the square
		IsovistLocation floor = model.iterableIsovistLocations(1).iterator().next();
		assertEquals(64f / 3, floor.getIsovist().getVisibilityPolygon().getArea(), 1e-3f);
	}

	@Test
	void contoursNestByPlaneAndSize() throws IOException {
		DXFDocument2 doc = new DXFDocument2();
		// The 20 by 20 boundary gets the island 2..18 as its hole.
		doc.addPolygon(contour3D(0, 0, 0, 20, 0, 20, 20, 0, 20), null, "BOUNDARY");
		doc.addPolygon(contour3D(0, 2, 2, 2, 18, 18, 18, 18, 2), null, "ISLANDS");
		// inside the hole: a polygon of its own again, with a hole of its own
		doc.addPolygon(contour3D(0, 4, 4, 16, 4, 16, 16, 4, 16), null, "BOUNDARY");
		doc.addPolygon(contour3D(0, 8, 8, 8, 12, 12, 12, 12, 8), null, "ISLANDS");
		// above the first: not a hole of it
		doc.addPolygon(contour3D(5, 1, 1, 3, 1, 3, 3), null, "ISLANDS");
		// too few vertices to be a contour
		doc.addPolygon(contour3D(0, 1, 1, 19, 19), null, "ISLANDS");
		// Three polygons are expected: the two nested rings at z 0 and the triangle at z 5. The
		// two-vertex contour is dropped.
		List<Polygon3DWithHoles> polygons = new PermeabilityModelDXFImporter().importPermeabilityPolygons3D(writeAndRead(doc));
		List<String> found = new ArrayList<>();
		// Each polygon is summarised as its first outer vertex, its hole count and, if it has a
		// hole, that hole's first vertex.
		for (Polygon3DWithHoles polygon : polygons) {
			List<Polygon3D> holes = new ArrayList<>();
			polygon.iterableInnerContours().forEach(holes::add);
			found.add(polygon.getOuterContour().getVertex(0) + " " + holes.size() + (holes.isEmpty() ? "" : " " + holes.get(0).getVertex(0)));
		}
		assertEquals(Arrays.asList("(0.0, 0.0, 0.0) 1 (2.0, 2.0, 0.0)", "(4.0, 4.0, 0.0) 1 (8.0, 8.0, 0.0)",
				"(1.0, 1.0, 5.0) 0"), found);
	}

	@Test
	void openPolylinesReadAsLinesAndABrokenFileIsRefused() throws IOException {
		// The codes carry no leading spaces, so the reader must trim them. The TABLES section
		// declares the layer EMPTY, which has no entities but is still listed first. The POLYLINE
		// has flag 8 and three vertices at z 1, the LWPOLYLINE is open with two vertices, and the
		// TEXT "5" lies on SOURCE0 at (2,8).
		DXFDocument2 doc = read("0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LAYER", "0", "LAYER", "2", "EMPTY", "0",
				"ENDTAB", "0", "ENDSEC", "0", "SECTION", "2", "ENTITIES", "0", "POLYLINE", "8", "WALLS", "66", "1", "70",
				"8", "0", "VERTEX", "8", "WALLS", "10", "0", "20", "0", "30", "1", "0", "VERTEX", "8", "WALLS", "10", "4",
				"20", "0", "30", "1", "0", "VERTEX", "8", "WALLS", "10", "4", "20", "3", "30", "1", "0", "SEQEND", "0",
				"LWPOLYLINE", "8", "WALLS", "90", "2", "70", "0", "10", "9", "20", "9", "10", "9", "20", "7", "0", "LINE",
				"8", "WALLS", "10", "1", "20", "2", "30", "0", "11", "3", "21", "4", "31", "0", "0", "TEXT", "8", "SOURCE0",
				"10", "2", "20", "8", "30", "0", "40", "1", "1", "5", "0", "ENDSEC", "0", "EOF");
		assertEquals(Arrays.asList("EMPTY", "WALLS", "SOURCE0"), doc.getLayerNames());
		List<String> lines = new ArrayList<>();
		for (LineSegment3D line : doc.getLineSegments3D("WALLS", null))
			lines.add(line.toString());
		// Open polylines give no closing segment: three vertices give two segments and two
		// vertices give one, followed by the LINE.
		assertEquals(Arrays.asList("(0.0, 0.0, 1.0)-(4.0, 0.0, 1.0)", "(4.0, 0.0, 1.0)-(4.0, 3.0, 1.0)",
				"(9.0, 9.0, 0.0)-(9.0, 7.0, 0.0)", "(1.0, 2.0, 0.0)-(3.0, 4.0, 0.0)"), lines);
		assertTrue(doc.getPolygons3D("WALLS", null).isEmpty());
		// (2,8,0) takes the weight 5 from the text at its position. (2,9,0) has no text there and
		// gets 1.
		assertEquals(Arrays.asList(5, 1), new NearestSinkDXFImporter().importWeights(doc, Arrays.asList(p(2, 8, 0), p(2, 9, 0))));
		// The entity ends after a code with no value, and ENDSEC and EOF are missing.
		assertThrows(IOException.class, () -> read("0", "SECTION", "2", "ENTITIES", "POINT", "8"));
	}
}
