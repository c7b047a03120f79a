/*
 * Exports the isovists of the L-room through IsovistSVGExporter into an SVG file, then parses that
 * file back as namespace-aware XML to check it. The exporter steps write the outline, the details,
 * the isovist fills and edges, and the locations. Each step adds elements whose ids carry the
 * layer and, where there is one, the location index. byId and lines pull those elements out so
 * their coordinates can be checked against the map.
 */
package cdr.spatialAnalysis.io.svg;

import static cdr.spatialAnalysis.Plans.*;
import static org.junit.jupiter.api.Assertions.*;

import cdr.fileIO.svg.SVGDocument;
import cdr.geometry.matrix.GeometryMap;
import cdr.geometry.primitives.LineSegment3D;
import cdr.interaction.data.insert.PointInsertData;
import cdr.spatialAnalysis.model.isovistModel.IsovistModel;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SVGExportTest {

	@TempDir
	Path dir;

	/**
	 * fail throws, so the trailing return is never reached when no element matches.
	 */
	private static Element byId(Document svg, String id) {
		NodeList all = svg.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
			if (id.equals(((Element) all.item(i)).getAttribute("id")))
				return (Element) all.item(i);
		fail("no element " + id);
		return null;
	}

	/**
	 * Formats each line as "x1,y1 x2,y2" so outline edges can be checked as strings.
	 */
	private static List<String> lines(Element group) {
		List<String> lines = new ArrayList<>();
		NodeList children = group.getElementsByTagName("line");
		for (int i = 0; i < children.getLength(); i++) {
			Element line = (Element) children.item(i);
			lines.add(line.getAttribute("x1") + "," + line.getAttribute("y1") + " " + line.getAttribute("x2") + ","
					+ line.getAttribute("y2"));
		}
		return lines;
	}

	@Test
	void isovistsOfTheLRoomAreWrittenWhereTheMapPutsThem() throws Exception {
		IsovistModel model = new IsovistModel();
		model.setGeometryPolygons3D(Arrays.asList(polygon3D(0, L_ROOM)));
		model.addLocation(new PointInsertData(p(2, 8, 0)), false);
		model.addLocation(new PointInsertData(p(8, 2, 0)), false);
		SVGDocument doc = new SVGDocument(240, 240);
		// model (x, y) goes to (20 x + 20, 220 - 20 y)
		GeometryMap map = new GeometryMap(20, 20, 220);
		IsovistSVGExporter exporter = new IsovistSVGExporter();
		exporter.addPermeabilityLayer(doc, doc.getRoot(), map, model.getPermeabilityLayer(0));
		exporter.addDetails(doc, doc.getRoot(), map, Arrays.asList(new LineSegment3D(p(0, 5, 0), p(4, 5, 0))), 0);
		exporter.addIsovistFill(doc, doc.getRoot(), map, model, 0);
		exporter.addIsovistEdges(doc, doc.getRoot(), map, model, 0);
		exporter.addLocations(doc, doc.getRoot(), map, model, 0);
		File file = dir.resolve("isovists.svg").toFile();
		doc.write(file);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document svg = factory.newDocumentBuilder().parse(file);
		Element root = svg.getDocumentElement();
		assertEquals(SVGDocument.SVG_NAMESPACE, root.getNamespaceURI());
		assertEquals("svg", root.getLocalName());
		// The viewBox follows the 240 by 240 document size.
		assertEquals("0 0 240 240", root.getAttribute("viewBox"));

		Element layer = byId(svg, "PERMEABILITY_LAYER0");
		assertEquals("g", layer.getTagName());
		assertEquals("fill:none;stroke:rgb(0,0,0);stroke-width:0.25", layer.getAttribute("style"));
		List<String> outline = lines(layer);
		// One line per edge of the six-cornered L.
		assertEquals(6, outline.size());
		// the reflex corner (4,4) and the far corner (10,0)
		assertTrue(outline.contains("220,140 100,140"), outline.toString());
		assertTrue(outline.contains("20,220 220,220"), outline.toString());
		// The detail segment (0,5)-(4,5) maps to (20,120)-(100,120).
		assertEquals(Arrays.asList("20,120 100,120"), lines(byId(svg, "DETAILS0")));

		// from (2,8) the isovist reaches round the corner (4,4) to (6,0)
		Element fill = byId(svg, "ISOVIST_FILL0_0");
		// (4,4), (4,10), (0,10), (0,0) and (6,0) map to these five points in order.
		assertEquals("100,140 100,20 20,20 20,220 140,220", fill.getAttribute("points"));
		assertEquals("fill:rgb(0,0,0);stroke:none;opacity:0.05", fill.getAttribute("style"));
		// The second location, (8,2), sees (10,0), (10,4), (4,4), (0,6) and (0,0).
		assertEquals("220,220 220,140 100,140 20,100 20,220", byId(svg, "ISOVIST_FILL0_1").getAttribute("points"));
		Element edges = byId(svg, "ISOVIST_LINES0_1");
		assertEquals("220,220 220,140 100,140 20,100 20,220", edges.getAttribute("points"));
		assertEquals("fill:none;stroke:rgb(0,0,0);stroke-width:0.5;opacity:0.3", edges.getAttribute("style"));
		assertEquals("polygon", edges.getTagName());

		Element location = byId(svg, "LOCATION_0_1");
		// (8,2) maps to (180,180) and is drawn with radius 5.
		assertEquals(Arrays.asList("circle", "180", "180", "5"), Arrays.asList(location.getTagName(),
				location.getAttribute("cx"), location.getAttribute("cy"), location.getAttribute("r")));
		// (2,8) maps to cy = 220 - 160 = 60.
		assertEquals("60", byId(svg, "LOCATION_0_0").getAttribute("cy"));
	}
}
