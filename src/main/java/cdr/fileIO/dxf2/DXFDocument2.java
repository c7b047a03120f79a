package cdr.fileIO.dxf2;

import cdr.colour.Colour;
import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Text3D;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DXF drawing: named layers with a colour, and points, line segments, closed polygons and texts
 * on them. Adding an entity to a layer that was never added creates that layer with no colour.
 * Entities take the colour of their layer and texts the standard style: the colour and style
 * arguments are not kept.
 * <p>
 * {@link #write(File)} writes ASCII DXF R12 in UTF-8; {@link #read(File)} reads the LAYER table and
 * the POINT, LINE, POLYLINE, LWPOLYLINE and TEXT entities of an ASCII DXF file. A closed polyline is
 * read as a polygon, an open one as its line segments.
 */
public class DXFDocument2 {

	private final Map<String, Layer> layers = new LinkedHashMap<>();

	public DXFDocument2() {
	}

	/**
	 * Adds a layer, or sets the colour of the layer of that name. A null colour is written as ACI 7.
	 */
	public void addLayer(String name, Colour colour) {
		layer(name).colour = colour;
	}

	/** The names of all layers, in the order they were added (or read). */
	public List<String> getLayerNames() {
		return new ArrayList<>(layers.keySet());
	}

	public void addPoint(Point3D point, Colour colour, String layer) {
		layer(layer).points.add(point);
	}

	public void addLineSegment(LineSegment3D lineSegment, Colour colour, String layer) {
		layer(layer).lineSegments.add(lineSegment);
	}

	public void addLineSegment(Point3D start, Point3D end, Colour colour, String layer) {
		addLineSegment(new LineSegment3D(start, end), colour, layer);
	}

	public void addLineSegments3D(Collection<LineSegment3D> lineSegments, Colour colour, String layer) {
		layer(layer).lineSegments.addAll(lineSegments);
	}

	/** Adds a closed polygon, written as a closed 3D polyline. */
	public void addPolygon(Polygon3D polygon, Colour colour, String layer) {
		layer(layer).polygons.add(polygon);
	}

	/**
	 * Adds a text at the text's position.
	 *
	 * @param height   the text height in drawing units
	 * @param rotation the rotation in degrees, counter-clockwise
	 */
	public void addText(Text3D text, float height, float rotation, Colour colour, String style, String layer) {
		layer(layer).texts.add(new Text(text, height, rotation));
	}

	/** Appends the x and y of the points on the layer to result (a new list if null) and returns it. */
	public Collection<Point2D> getPoints2D(String layer, Collection<Point2D> result) {
		if (result == null)
			result = new ArrayList<>();
		for (Point3D p : get(layer).points)
			result.add(new ArrayPoint2D(p.x(), p.y()));
		return result;
	}

	public Collection<Point3D> getPoints3D(String layer, Collection<Point3D> result) {
		if (result == null)
			result = new ArrayList<>();
		result.addAll(get(layer).points);
		return result;
	}

	public Collection<LineSegment3D> getLineSegments3D(String layer, Collection<LineSegment3D> result) {
		if (result == null)
			result = new ArrayList<>();
		result.addAll(get(layer).lineSegments);
		return result;
	}

	/** Appends the x and y of the polygons on the layer to result (a new list if null) and returns it. */
	public Collection<Polygon2D> getPolygons2D(String layer, Collection<Polygon2D> result) {
		if (result == null)
			result = new ArrayList<>();
		for (Polygon3D polygon : get(layer).polygons)
			result.add(polygon.getPolygon2D(0, 1));
		return result;
	}

	public Collection<Polygon3D> getPolygons3D(String layer, Collection<Polygon3D> result) {
		if (result == null)
			result = new ArrayList<>();
		result.addAll(get(layer).polygons);
		return result;
	}

	public List<Text3D> getText3D(String layer, List<Text3D> result) {
		if (result == null)
			result = new ArrayList<>();
		for (Text text : get(layer).texts)
			result.add(text.text);
		return result;
	}

	/** Writes the document as ASCII DXF R12 (AC1009) in UTF-8. */
	public void write(File file) throws IOException {
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
			pair(out, 0, "SECTION", 2, "HEADER", 9, "$ACADVER", 1, "AC1009", 0, "ENDSEC");
			pair(out, 0, "SECTION", 2, "TABLES", 0, "TABLE", 2, "LAYER", 70, layers.size());
			for (Map.Entry<String, Layer> layer : layers.entrySet())
				pair(out, 0, "LAYER", 2, layer.getKey(), 70, 0, 62, aci(layer.getValue().colour), 6, "CONTINUOUS");
			pair(out, 0, "ENDTAB", 0, "ENDSEC", 0, "SECTION", 2, "ENTITIES");
			for (Map.Entry<String, Layer> entry : layers.entrySet()) {
				final String name = entry.getKey();
				final Layer layer = entry.getValue();
				for (Point3D p : layer.points)
					pair(out, 0, "POINT", 8, name, 10, p.x(), 20, p.y(), 30, p.z());
				for (LineSegment3D l : layer.lineSegments) {
					final Point3D s = l.getStartPoint(), e = l.getEndPoint();
					pair(out, 0, "LINE", 8, name, 10, s.x(), 20, s.y(), 30, s.z(), 11, e.x(), 21, e.y(), 31, e.z());
				}
				for (Polygon3D polygon : layer.polygons) {
					// 66: vertices follow; 70: 8 (3D polyline) + 1 (closed); 32: 3D polyline vertex
					pair(out, 0, "POLYLINE", 8, name, 66, 1, 10, 0f, 20, 0f, 30, 0f, 70, 9);
					for (Point3D v : polygon.iterableVertices())
						pair(out, 0, "VERTEX", 8, name, 10, v.x(), 20, v.y(), 30, v.z(), 70, 32);
					pair(out, 0, "SEQEND", 8, name);
				}
				for (Text t : layer.texts) {
					final Point3D p = t.text.getPosition();
					pair(out, 0, "TEXT", 8, name, 10, p.x(), 20, p.y(), 30, p.z(), 40, t.height, 1, t.text.getString(),
							50, t.rotation);
				}
			}
			pair(out, 0, "ENDSEC", 0, "EOF");
			if (out.checkError())
				throw new IOException("Cannot write " + file);
		}
	}

	/** Reads an ASCII DXF file, as UTF-8. */
	public static DXFDocument2 read(File file) throws IOException {
		final String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r\n|\n|\r");
		final DXFDocument2 doc = new DXFDocument2();
		String section = "";
		List<Point3D> vertices = null; // the vertices of the POLYLINE being read
		boolean closed = false;
		String polylineLayer = null;
		for (int i = 0; i + 1 < lines.length;) {
			final String type = lines[i + 1].trim();
			// the groups of the entity, by code; repeated codes (LWPOLYLINE vertices) are listed in order
			final Map<Integer, List<String>> g = new HashMap<>();
			for (i += 2; i + 1 < lines.length && !lines[i].trim().equals("0"); i += 2)
				g.computeIfAbsent(parseCode(lines[i], i), k -> new ArrayList<>()).add(lines[i + 1]);
			if (type.equals("SECTION"))
				section = text(g, 2, "").trim();
			else if (section.equals("TABLES") && type.equals("LAYER"))
				doc.addLayer(text(g, 2, "0").trim(), null);
			else if (!section.equals("ENTITIES"))
				continue;
			else if (type.equals("VERTEX") && vertices != null)
				vertices.add(point(g, 0));
			else if (type.equals("SEQEND") && vertices != null) {
				doc.addPolyline(vertices, closed, polylineLayer);
				vertices = null;
			} else if (type.equals("POINT"))
				doc.addPoint(point(g, 0), null, layer(g));
			else if (type.equals("LINE"))
				doc.addLineSegment(point(g, 0), point(g, 1), null, layer(g));
			else if (type.equals("POLYLINE")) {
				vertices = new ArrayList<>();
				closed = ((int) number(g, 70, 0, 0) & 1) != 0;
				polylineLayer = layer(g);
			} else if (type.equals("LWPOLYLINE")) {
				final List<Point3D> points = new ArrayList<>();
				for (int k = 0; g.containsKey(10) && k < g.get(10).size(); k++)
					points.add(new ArrayPoint3D(number(g, 10, k, 0), number(g, 20, k, 0), number(g, 38, 0, 0)));
				doc.addPolyline(points, ((int) number(g, 70, 0, 0) & 1) != 0, layer(g));
			} else if (type.equals("TEXT"))
				doc.addText(new Text3D(point(g, 0), text(g, 1, "")), number(g, 40, 0, 1), number(g, 50, 0, 0), null,
						null, layer(g));
		}
		return doc;
	}

	// ---------------------------------------------------------------------------------------------

	private static final class Text {
		final Text3D text;
		final float height, rotation;

		Text(Text3D text, float height, float rotation) {
			this.text = text;
			this.height = height;
			this.rotation = rotation;
		}
	}

	private static final class Layer {
		Colour colour;
		final List<Point3D> points = new ArrayList<>();
		final List<LineSegment3D> lineSegments = new ArrayList<>();
		final List<Polygon3D> polygons = new ArrayList<>();
		final List<Text> texts = new ArrayList<>();
	}

	/** The layer of that name, created with no colour if missing. */
	private Layer layer(String name) {
		return layers.computeIfAbsent(name, k -> new Layer());
	}

	/** The layer of that name, or an empty one that is not added. */
	private Layer get(String name) {
		return layers.getOrDefault(name, new Layer());
	}

	/** A closed polyline becomes a polygon, an open one its line segments. */
	private void addPolyline(List<Point3D> vertices, boolean closed, String layer) {
		layer(layer);
		if (closed)
			addPolygon(new Polygon3D(vertices), null, layer);
		else
			for (int k = 0; k + 1 < vertices.size(); k++)
				addLineSegment(vertices.get(k), vertices.get(k + 1), null, layer);
	}

	/** The nearest ACI of the colour's corner of the RGB cube: 1 red to 6 magenta, 7 for black, white and null. */
	private static int aci(Colour c) {
		if (c == null)
			return 7;
		final int rgb = (c.getRed() > 0.5f ? 1 : 0) + (c.getGreen() > 0.5f ? 2 : 0) + (c.getBlue() > 0.5f ? 4 : 0);
		return new int[] { 7, 1, 3, 2, 5, 6, 4, 7 }[rgb];
	}

	/** Writes group code/value pairs, given in turn. */
	private static void pair(PrintWriter out, Object... codesAndValues) {
		for (Object o : codesAndValues)
			out.print(o + "\n");
	}

	private static int parseCode(String line, int index) throws IOException {
		try {
			return Integer.parseInt(line.trim());
		} catch (NumberFormatException e) {
			throw new IOException("Line " + (index + 1) + ": not a DXF group code: " + line);
		}
	}

	private static String text(Map<Integer, List<String>> g, int code, String otherwise) {
		return g.containsKey(code) ? g.get(code).get(0) : otherwise;
	}

	private static String layer(Map<Integer, List<String>> g) {
		return text(g, 8, "0").trim();
	}

	/** The k-th value of the code as a number, otherwise if there is none. */
	private static float number(Map<Integer, List<String>> g, int code, int k, float otherwise) throws IOException {
		final List<String> values = g.get(code);
		if (values == null || k >= values.size())
			return otherwise;
		try {
			return Float.parseFloat(values.get(k).trim());
		} catch (NumberFormatException e) {
			throw new IOException("Group " + code + ": not a number: " + values.get(k));
		}
	}

	/** The point of codes 10 + i, 20 + i and 30 + i. */
	private static Point3D point(Map<Integer, List<String>> g, int i) throws IOException {
		return new ArrayPoint3D(number(g, 10 + i, 0, 0), number(g, 20 + i, 0, 0), number(g, 30 + i, 0, 0));
	}
}
