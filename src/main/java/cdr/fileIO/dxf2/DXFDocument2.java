package cdr.fileIO.dxf2;

import cdr.colour.Colour;
import cdr.colour.RGBColour;
import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Text3D;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A DXF drawing held in memory: named layers with a colour, and points, line segments, closed
 * polygons and texts on them.
 * <p>
 * Layer names are matched without regard to case, as in DXF; a layer keeps the spelling it was
 * first given. Adding an entity to a layer that was never added creates that layer with no colour.
 * Geometry is copied in and out, so later changes of the caller's points do not reach the document.
 * <p>
 * {@link #write(File)} writes ASCII DXF R12 (AC1009); {@link #read(File)} reads ASCII DXF of any
 * version: the LAYER table, and POINT, LINE, POLYLINE, LWPOLYLINE and TEXT entities of the ENTITIES
 * section (blocks are not expanded). An open polyline is read as its line segments, unless its last
 * vertex repeats its first, when it is read as a closed polygon.
 */
public class DXFDocument2 {

	/** The ACI colours a colour is mapped to: index i holds ACI i + 1. ACI 7 is black or white. */
	private static final float[][] ACI_RGB = { { 1, 0, 0 }, { 1, 1, 0 }, { 0, 1, 0 }, { 0, 1, 1 }, { 0, 0, 1 },
			{ 1, 0, 1 }, { 0, 0, 0 }, { 0.5f, 0.5f, 0.5f }, { 0.75f, 0.75f, 0.75f } };

	private static final Charset ANSI_1252 = Charset.forName("windows-1252");

	private final Map<String, Layer> layers = new LinkedHashMap<>();

	public DXFDocument2() {
	}

	/**
	 * Adds a layer, or sets the colour of the layer of that name. A null colour is written as ACI 7.
	 */
	public void addLayer(String name, Colour colour) {
		final Layer layer = layers.get(key(name));
		if (layer == null)
			layers.put(key(name), new Layer(name, colour));
		else
			layer.colour = colour;
	}

	/**
	 * The names of all layers, in the order they were added (or read).
	 */
	public List<String> getLayerNames() {
		final List<String> names = new ArrayList<>(layers.size());
		for (Layer layer : layers.values())
			names.add(layer.name);
		return names;
	}

	/**
	 * Adds a point; a null colour means the colour of the layer.
	 */
	public void addPoint(Point3D point, Colour colour, String layer) {
		layer(layer).points.add(new Entry<>(new ArrayPoint3D(point), colour));
	}

	public void addLineSegment(LineSegment3D lineSegment, Colour colour, String layer) {
		addLineSegment(lineSegment.getStartPoint(), lineSegment.getEndPoint(), colour, layer);
	}

	public void addLineSegment(Point3D start, Point3D end, Colour colour, String layer) {
		layer(layer).lineSegments
				.add(new Entry<>(new LineSegment3D(new ArrayPoint3D(start), new ArrayPoint3D(end)), colour));
	}

	public void addLineSegments3D(Collection<LineSegment3D> lineSegments, Colour colour, String layer) {
		for (LineSegment3D lineSegment : lineSegments)
			addLineSegment(lineSegment, colour, layer);
	}

	/**
	 * Adds a closed polygon, written as a closed 3D polyline.
	 */
	public void addPolygon(Polygon3D polygon, Colour colour, String layer) {
		layer(layer).polygons.add(new Entry<>(copy(polygon), colour));
	}

	/**
	 * Adds a text at the text's position.
	 *
	 * @param height   the text height in drawing units
	 * @param rotation the rotation in degrees, counter-clockwise
	 * @param colour   the text colour, null for the colour of the layer
	 * @param style    the name of the text style, null for the standard style
	 */
	public void addText(Text3D text, float height, float rotation, Colour colour, String style, String layer) {
		final Text3D copy = new Text3D(new ArrayPoint3D(text.getPosition()), text.getString() == null ? "" : text.getString());
		layer(layer).texts.add(new TextEntry(copy, height, rotation, colour, style));
	}

	/**
	 * Appends the x and y of the points on the layer to result (a new list if null) and returns it.
	 */
	public Collection<Point2D> getPoints2D(String layer, Collection<Point2D> result) {
		if (result == null)
			result = new ArrayList<>();
		final Layer l = layers.get(key(layer));
		if (l != null)
			for (Entry<Point3D> entry : l.points)
				result.add(new ArrayPoint2D(entry.geometry.x(), entry.geometry.y()));
		return result;
	}

	/**
	 * Appends the points on the layer to result (a new list if null) and returns it.
	 */
	public Collection<Point3D> getPoints3D(String layer, Collection<Point3D> result) {
		if (result == null)
			result = new ArrayList<>();
		final Layer l = layers.get(key(layer));
		if (l != null)
			for (Entry<Point3D> entry : l.points)
				result.add(new ArrayPoint3D(entry.geometry));
		return result;
	}

	/**
	 * Appends the line segments on the layer to result (a new list if null) and returns it.
	 */
	public Collection<LineSegment3D> getLineSegments3D(String layer, Collection<LineSegment3D> result) {
		if (result == null)
			result = new ArrayList<>();
		final Layer l = layers.get(key(layer));
		if (l != null)
			for (Entry<LineSegment3D> entry : l.lineSegments)
				result.add(new LineSegment3D(new ArrayPoint3D(entry.geometry.getStartPoint()),
						new ArrayPoint3D(entry.geometry.getEndPoint())));
		return result;
	}

	/**
	 * Appends the x and y of the polygons on the layer to result (a new list if null) and returns it.
	 */
	public Collection<Polygon2D> getPolygons2D(String layer, Collection<Polygon2D> result) {
		if (result == null)
			result = new ArrayList<>();
		final Layer l = layers.get(key(layer));
		if (l != null)
			for (Entry<Polygon3D> entry : l.polygons)
				result.add(entry.geometry.getPolygon2D(0, 1));
		return result;
	}

	/**
	 * Appends the polygons on the layer to result (a new list if null) and returns it.
	 */
	public Collection<Polygon3D> getPolygons3D(String layer, Collection<Polygon3D> result) {
		if (result == null)
			result = new ArrayList<>();
		final Layer l = layers.get(key(layer));
		if (l != null)
			for (Entry<Polygon3D> entry : l.polygons)
				result.add(copy(entry.geometry));
		return result;
	}

	/**
	 * Appends the texts on the layer to result (a new list if null) and returns it.
	 */
	public List<Text3D> getText3D(String layer, List<Text3D> result) {
		if (result == null)
			result = new ArrayList<>();
		final Layer l = layers.get(key(layer));
		if (l != null)
			for (TextEntry entry : l.texts)
				result.add(new Text3D(new ArrayPoint3D(entry.text.getPosition()), entry.text.getString()));
		return result;
	}

	/**
	 * Writes the document as ASCII DXF R12 (AC1009), code page ANSI_1252. Characters outside that
	 * code page, and control characters, are written as DXF's \U+XXXX escapes.
	 *
	 * @throws IllegalArgumentException if a coordinate is not finite
	 */
	public void write(File file) throws IOException {
		try (Writer writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file), ANSI_1252.newEncoder()))) {
			final GroupWriter out = new GroupWriter(writer);
			writeHeader(out);
			writeTables(out);
			writeEntities(out);
			out.pair(0, "EOF");
		}
	}

	/**
	 * Reads an ASCII DXF file. Text is decoded as UTF-8 for AC1021 (2007) and later, and by the
	 * $DWGCODEPAGE before that.
	 */
	public static DXFDocument2 read(File file) throws IOException {
		final byte[] bytes = Files.readAllBytes(file.toPath());
		final String raw = new String(bytes, StandardCharsets.ISO_8859_1);
		if (raw.startsWith("AutoCAD Binary DXF"))
			throw new IOException("Binary DXF is not supported: " + file);
		final List<Group> rawGroups = parseGroups(raw);
		final Charset charset = detectCharset(rawGroups);
		String text = new String(bytes, charset);
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		final DXFDocument2 doc = new DXFDocument2();
		new Reader(doc, parseGroups(text)).read();
		return doc;
	}

	// ---------------------------------------------------------------------------------------------
	// Writing

	private void writeHeader(GroupWriter out) throws IOException {
		float[] min = null, max = null;
		for (Layer layer : layers.values())
			for (Point3D p : layer.allPoints()) {
				if (min == null) {
					min = new float[] { p.x(), p.y(), p.z() };
					max = new float[] { p.x(), p.y(), p.z() };
				} else
					for (int i = 0; i < 3; i++) {
						min[i] = Math.min(min[i], p.get(i));
						max[i] = Math.max(max[i], p.get(i));
					}
			}
		if (min == null) {
			min = new float[3];
			max = new float[3];
		}
		out.pair(0, "SECTION");
		out.pair(2, "HEADER");
		out.pair(9, "$ACADVER");
		out.pair(1, "AC1009");
		out.pair(9, "$DWGCODEPAGE");
		out.pair(3, "ANSI_1252");
		out.pair(9, "$INSBASE");
		out.point(0, 0, 0, 0);
		out.pair(9, "$EXTMIN");
		out.point(0, min[0], min[1], min[2]);
		out.pair(9, "$EXTMAX");
		out.point(0, max[0], max[1], max[2]);
		out.pair(0, "ENDSEC");
	}

	private void writeTables(GroupWriter out) throws IOException {
		out.pair(0, "SECTION");
		out.pair(2, "TABLES");

		out.pair(0, "TABLE");
		out.pair(2, "LTYPE");
		out.pair(70, "1");
		out.pair(0, "LTYPE");
		out.pair(2, "CONTINUOUS");
		out.pair(70, "0");
		out.pair(3, "Solid line");
		out.pair(72, "65");
		out.pair(73, "0");
		out.pair(40, "0.0");
		out.pair(0, "ENDTAB");

		final List<Layer> tableLayers = new ArrayList<>();
		if (!layers.containsKey("0"))
			tableLayers.add(new Layer("0", null));
		tableLayers.addAll(layers.values());
		out.pair(0, "TABLE");
		out.pair(2, "LAYER");
		out.pair(70, Integer.toString(tableLayers.size()));
		for (Layer layer : tableLayers) {
			out.pair(0, "LAYER");
			out.pair(2, layer.name);
			out.pair(70, "0");
			out.pair(62, Integer.toString(toACI(layer.colour)));
			out.pair(6, "CONTINUOUS");
		}
		out.pair(0, "ENDTAB");

		final Map<String, String> styles = new LinkedHashMap<>();
		styles.put("STANDARD", "STANDARD");
		for (Layer layer : layers.values())
			for (TextEntry entry : layer.texts)
				if (entry.style != null)
					styles.putIfAbsent(key(entry.style), entry.style);
		out.pair(0, "TABLE");
		out.pair(2, "STYLE");
		out.pair(70, Integer.toString(styles.size()));
		for (String style : styles.values()) {
			out.pair(0, "STYLE");
			out.pair(2, style);
			out.pair(70, "0");
			out.pair(40, "0.0");
			out.pair(41, "1.0");
			out.pair(50, "0.0");
			out.pair(71, "0");
			out.pair(42, "1.0");
			out.pair(3, "txt");
			out.pair(4, "");
		}
		out.pair(0, "ENDTAB");

		out.pair(0, "ENDSEC");
	}

	private void writeEntities(GroupWriter out) throws IOException {
		out.pair(0, "SECTION");
		out.pair(2, "ENTITIES");
		for (Layer layer : layers.values()) {
			for (Entry<Point3D> entry : layer.points) {
				out.pair(0, "POINT");
				out.common(layer.name, entry.colour);
				out.point(0, entry.geometry.x(), entry.geometry.y(), entry.geometry.z());
			}
			for (Entry<LineSegment3D> entry : layer.lineSegments) {
				final Point3D s = entry.geometry.getStartPoint(), e = entry.geometry.getEndPoint();
				out.pair(0, "LINE");
				out.common(layer.name, entry.colour);
				out.point(0, s.x(), s.y(), s.z());
				out.point(1, e.x(), e.y(), e.z());
			}
			for (Entry<Polygon3D> entry : layer.polygons) {
				if (entry.geometry.vertexCount() == 0)
					continue;
				out.pair(0, "POLYLINE");
				out.common(layer.name, entry.colour);
				out.pair(66, "1");
				out.point(0, 0, 0, 0);
				out.pair(70, "9"); // 8: 3D polyline, 1: closed
				for (Point3D v : entry.geometry.iterableVertices()) {
					out.pair(0, "VERTEX");
					out.common(layer.name, entry.colour);
					out.point(0, v.x(), v.y(), v.z());
					out.pair(70, "32"); // 3D polyline vertex
				}
				out.pair(0, "SEQEND");
				out.common(layer.name, entry.colour);
			}
			for (TextEntry entry : layer.texts) {
				final Point3D p = entry.text.getPosition();
				out.pair(0, "TEXT");
				out.common(layer.name, entry.colour);
				out.point(0, p.x(), p.y(), p.z());
				out.pair(40, format(entry.height));
				out.pair(1, entry.text.getString());
				out.pair(50, format(entry.rotation));
				if (entry.style != null)
					out.pair(7, entry.style);
			}
		}
		out.pair(0, "ENDSEC");
	}

	/**
	 * The shortest decimal that reads back as the same float, without an exponent.
	 */
	static String format(float f) {
		if (!Float.isFinite(f))
			throw new IllegalArgumentException("DXF cannot hold the number " + f);
		final String s = new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
		return s.indexOf('.') < 0 ? s + ".0" : s;
	}

	/**
	 * The nearest of ACI 1 to 9; black, white and null give 7.
	 */
	static int toACI(Colour colour) {
		if (colour == null)
			return 7;
		final float r = colour.getRed(), g = colour.getGreen(), b = colour.getBlue();
		int best = 7;
		float bestDistance = Math.min(square(r, g, b, 0, 0, 0), square(r, g, b, 1, 1, 1));
		for (int i = 0; i < ACI_RGB.length; i++) {
			final float d = square(r, g, b, ACI_RGB[i][0], ACI_RGB[i][1], ACI_RGB[i][2]);
			if (d < bestDistance) {
				bestDistance = d;
				best = i + 1;
			}
		}
		return best;
	}

	/**
	 * The colour of ACI 1 to 9 (7 as black); null for other numbers, BYBLOCK and BYLAYER.
	 */
	static Colour fromACI(int aci) {
		if (aci < 1 || aci > ACI_RGB.length)
			return null;
		final float[] rgb = ACI_RGB[aci - 1];
		return new RGBColour(rgb[0], rgb[1], rgb[2]);
	}

	private static float square(float r, float g, float b, float r2, float g2, float b2) {
		return (r - r2) * (r - r2) + (g - g2) * (g - g2) + (b - b2) * (b - b2);
	}

	/**
	 * Writes group code/value pairs, escaping what the code page cannot hold.
	 */
	private static final class GroupWriter {
		private final Writer writer;
		private final CharsetEncoder encoder = ANSI_1252.newEncoder();

		GroupWriter(Writer writer) {
			this.writer = writer;
		}

		void pair(int code, String value) throws IOException {
			writer.write(String.format(Locale.ROOT, "%3d", code));
			writer.write('\n');
			writer.write(escape(value));
			writer.write('\n');
		}

		/** Writes a point with group codes 10 + i, 20 + i and 30 + i. */
		void point(int i, float x, float y, float z) throws IOException {
			pair(10 + i, format(x));
			pair(20 + i, format(y));
			pair(30 + i, format(z));
		}

		void common(String layer, Colour colour) throws IOException {
			pair(8, layer);
			if (colour != null)
				pair(62, Integer.toString(toACI(colour)));
		}

		private String escape(String value) {
			StringBuilder sb = null;
			for (int i = 0; i < value.length(); i++) {
				final char c = value.charAt(i);
				final boolean plain = c >= 0x20 && c != 0x7F && encoder.canEncode(c);
				if (!plain && sb == null)
					sb = new StringBuilder(value.substring(0, i));
				if (sb != null) {
					if (plain)
						sb.append(c);
					else
						sb.append(String.format(Locale.ROOT, "\\U+%04X", (int) c));
				}
			}
			return sb == null ? value : sb.toString();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Reading

	private static final class Group {
		final int code;
		final String value;

		Group(int code, String value) {
			this.code = code;
			this.value = value;
		}
	}

	private static List<Group> parseGroups(String text) throws IOException {
		final String[] lines = text.split("\r\n|\n|\r", -1);
		final List<Group> groups = new ArrayList<>(lines.length / 2);
		for (int i = 0; i + 1 < lines.length; i += 2) {
			final String codeText = lines[i].trim();
			if (codeText.isEmpty() && i + 2 >= lines.length)
				break;
			final int code;
			try {
				code = Integer.parseInt(codeText);
			} catch (NumberFormatException e) {
				throw new IOException("Line " + (i + 1) + ": not a DXF group code: " + lines[i]);
			}
			groups.add(new Group(code, lines[i + 1]));
		}
		return groups;
	}

	/**
	 * UTF-8 from AC1021 on, else the $DWGCODEPAGE (ANSI_xxxx as windows-xxxx), else ANSI_1252.
	 */
	private static Charset detectCharset(List<Group> groups) {
		String version = null, codePage = null;
		for (int i = 0; i + 1 < groups.size(); i++) {
			final Group g = groups.get(i);
			if (g.code == 0 && g.value.trim().equals("ENDSEC"))
				break;
			if (g.code == 9 && g.value.trim().equals("$ACADVER"))
				version = groups.get(i + 1).value.trim();
			else if (g.code == 9 && g.value.trim().equals("$DWGCODEPAGE"))
				codePage = groups.get(i + 1).value.trim();
		}
		if (version != null && version.compareTo("AC1021") >= 0)
			return StandardCharsets.UTF_8;
		if (codePage != null) {
			final String upper = codePage.toUpperCase(Locale.ROOT);
			final String name = upper.startsWith("ANSI_") ? "windows-" + upper.substring(5) : codePage;
			try {
				if (Charset.isSupported(name))
					return Charset.forName(name);
			} catch (IllegalArgumentException e) {
				// an illegal name: fall through to the default
			}
		}
		return ANSI_1252;
	}

	/**
	 * Replaces DXF's \U+XXXX escapes by their characters.
	 */
	private static String unescape(String value) {
		int i = value.indexOf("\\U+");
		if (i < 0)
			return value;
		final StringBuilder sb = new StringBuilder(value.length());
		int from = 0;
		while (i >= 0) {
			if (i + 7 <= value.length() && isHex(value, i + 3, i + 7)) {
				sb.append(value, from, i);
				sb.append((char) Integer.parseInt(value.substring(i + 3, i + 7), 16));
				from = i + 7;
				i = value.indexOf("\\U+", from);
			} else
				i = value.indexOf("\\U+", i + 1);
		}
		sb.append(value, from, value.length());
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int to) {
		for (int i = from; i < to; i++)
			if (Character.digit(s.charAt(i), 16) < 0)
				return false;
		return true;
	}

	/**
	 * One entity or table entry: its type and the groups up to the next group 0.
	 */
	private static final class Entity {
		final String type;
		final List<Group> groups;

		Entity(String type, List<Group> groups) {
			this.type = type;
			this.groups = groups;
		}

		boolean has(int code) {
			for (Group g : groups)
				if (g.code == code)
					return true;
			return false;
		}

		String string(int code, String otherwise) {
			for (Group g : groups)
				if (g.code == code)
					return g.value;
			return otherwise;
		}

		float number(int code, float otherwise) throws IOException {
			for (Group g : groups)
				if (g.code == code)
					return parseFloat(g);
			return otherwise;
		}

		int integer(int code, int otherwise) throws IOException {
			for (Group g : groups)
				if (g.code == code)
					return parseInt(g);
			return otherwise;
		}

		String layer() {
			return unescape(string(8, "0").trim());
		}

		/** The true colour (420) if given, else the ACI colour (62); null for BYLAYER and BYBLOCK. */
		Colour colour() throws IOException {
			if (has(420)) {
				final int rgb = integer(420, 0);
				return new RGBColour(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
			}
			return fromACI(Math.abs(integer(62, 256)));
		}

		/** The extrusion direction (210, 220, 230), by default (0, 0, 1). */
		float[] extrusion() throws IOException {
			return new float[] { number(210, 0), number(220, 0), number(230, 1) };
		}
	}

	private static float parseFloat(Group g) throws IOException {
		try {
			return Float.parseFloat(g.value.trim());
		} catch (NumberFormatException e) {
			throw new IOException("Group " + g.code + ": not a number: " + g.value);
		}
	}

	private static int parseInt(Group g) throws IOException {
		try {
			return Integer.parseInt(g.value.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(g.value.trim());
			} catch (NumberFormatException e2) {
				throw new IOException("Group " + g.code + ": not an integer: " + g.value);
			}
		}
	}

	/**
	 * Maps a point of an entity's object coordinate system to world coordinates (DXF's arbitrary axis
	 * algorithm).
	 */
	private static Point3D ocsToWcs(float[] n, float x, float y, float z) {
		if (n[0] == 0 && n[1] == 0 && n[2] > 0)
			return new ArrayPoint3D(x, y, z);
		final double nl = Math.sqrt((double) n[0] * n[0] + (double) n[1] * n[1] + (double) n[2] * n[2]);
		if (nl == 0)
			return new ArrayPoint3D(x, y, z);
		final double nx = n[0] / nl, ny = n[1] / nl, nz = n[2] / nl;
		double ax, ay, az;
		if (Math.abs(nx) < 1.0 / 64 && Math.abs(ny) < 1.0 / 64) {
			// world y cross N
			ax = nz;
			ay = 0;
			az = -nx;
		} else {
			// world z cross N
			ax = -ny;
			ay = nx;
			az = 0;
		}
		final double al = Math.sqrt(ax * ax + ay * ay + az * az);
		ax /= al;
		ay /= al;
		az /= al;
		// N cross Ax
		final double bx = ny * az - nz * ay, by = nz * ax - nx * az, bz = nx * ay - ny * ax;
		return new ArrayPoint3D((float) (x * ax + y * bx + z * nx), (float) (x * ay + y * by + z * ny),
				(float) (x * az + y * bz + z * nz));
	}

	/**
	 * Walks the groups of a file and fills a document.
	 */
	private static final class Reader {
		private final DXFDocument2 doc;
		private final List<Group> groups;
		/** The POLYLINE whose VERTEX entities are being read, or null. */
		private Entity polyline;
		private List<Point3D> polylineVertices;

		Reader(DXFDocument2 doc, List<Group> groups) {
			this.doc = doc;
			this.groups = groups;
		}

		void read() throws IOException {
			String section = null;
			int i = 0;
			while (i < groups.size()) {
				final Group g = groups.get(i);
				if (g.code != 0) {
					i++;
					continue;
				}
				final String type = g.value.trim();
				if (type.equals("EOF"))
					break;
				if (type.equals("SECTION")) {
					section = i + 1 < groups.size() && groups.get(i + 1).code == 2 ? groups.get(i + 1).value.trim() : "";
					i += 2;
					continue;
				}
				if (type.equals("ENDSEC")) {
					finishPolyline();
					section = null;
					i++;
					continue;
				}
				int j = i + 1;
				while (j < groups.size() && groups.get(j).code != 0)
					j++;
				final Entity entity = new Entity(type, groups.subList(i + 1, j));
				if ("TABLES".equals(section) && type.equals("LAYER"))
					readLayer(entity);
				else if ("ENTITIES".equals(section))
					readEntity(entity);
				i = j;
			}
			finishPolyline();
		}

		private void readLayer(Entity entity) throws IOException {
			final String name = unescape(entity.string(2, "").trim());
			if (name.isEmpty())
				return;
			doc.addLayer(name, entity.colour());
		}

		private void readEntity(Entity entity) throws IOException {
			if (entity.type.equals("VERTEX")) {
				if (polyline != null)
					readVertex(entity);
				return;
			}
			finishPolyline();
			switch (entity.type) {
			case "POINT":
				doc.addPoint(new ArrayPoint3D(entity.number(10, 0), entity.number(20, 0), entity.number(30, 0)),
						entity.colour(), entity.layer());
				break;
			case "LINE":
				doc.addLineSegment(new ArrayPoint3D(entity.number(10, 0), entity.number(20, 0), entity.number(30, 0)),
						new ArrayPoint3D(entity.number(11, 0), entity.number(21, 0), entity.number(31, 0)),
						entity.colour(), entity.layer());
				break;
			case "POLYLINE":
				final int flags = entity.integer(70, 0);
				// 16: polygon mesh, 64: polyface mesh; neither is a contour
				if ((flags & (16 | 64)) == 0) {
					polyline = entity;
					polylineVertices = new ArrayList<>();
				}
				break;
			case "LWPOLYLINE":
				readLWPolyline(entity);
				break;
			case "TEXT":
				readText(entity);
				break;
			default:
				break;
			}
		}

		private void readVertex(Entity vertex) throws IOException {
			final int vertexFlags = vertex.integer(70, 0);
			// 16: spline frame control point, 128: polyface face record
			if ((vertexFlags & (16 | 128)) != 0)
				return;
			final float x = vertex.number(10, 0), y = vertex.number(20, 0);
			if ((polyline.integer(70, 0) & 8) != 0)
				polylineVertices.add(new ArrayPoint3D(x, y, vertex.number(30, 0)));
			else
				polylineVertices.add(ocsToWcs(polyline.extrusion(), x, y, polyline.number(30, 0)));
		}

		private void finishPolyline() throws IOException {
			if (polyline == null)
				return;
			final Entity entity = polyline;
			polyline = null;
			addPolyline(polylineVertices, (entity.integer(70, 0) & 1) != 0, entity.colour(), entity.layer());
		}

		private void readLWPolyline(Entity entity) throws IOException {
			final float[] extrusion = entity.extrusion();
			final float elevation = entity.number(38, 0);
			final List<float[]> xy = new ArrayList<>();
			for (Group g : entity.groups) {
				if (g.code == 10)
					xy.add(new float[] { parseFloat(g), 0 });
				else if (g.code == 20 && !xy.isEmpty())
					xy.get(xy.size() - 1)[1] = parseFloat(g);
			}
			final List<Point3D> vertices = new ArrayList<>(xy.size());
			for (float[] v : xy)
				vertices.add(ocsToWcs(extrusion, v[0], v[1], elevation));
			addPolyline(vertices, (entity.integer(70, 0) & 1) != 0, entity.colour(), entity.layer());
		}

		/**
		 * A closed polyline, or an open one whose last vertex repeats its first, becomes a polygon;
		 * another open polyline becomes its line segments.
		 */
		private void addPolyline(List<Point3D> vertices, boolean closed, Colour colour, String layer) {
			final int n = vertices.size();
			final boolean repeated = n > 1 && vertices.get(0).equals(vertices.get(n - 1));
			if (closed || (repeated && n >= 4)) {
				final List<Point3D> contour = new ArrayList<>(repeated ? vertices.subList(0, n - 1) : vertices);
				if (!contour.isEmpty())
					doc.addPolygon(new Polygon3D(contour), colour, layer);
			} else {
				if (n == 0)
					doc.layer(layer);
				for (int k = 0; k + 1 < n; k++)
					doc.addLineSegment(vertices.get(k), vertices.get(k + 1), colour, layer);
			}
		}

		private void readText(Entity entity) throws IOException {
			final int horizontal = entity.integer(72, 0), vertical = entity.integer(73, 0);
			// aligned (3) and fit (5) texts, and left/baseline ones, are placed by their first point
			final boolean second = entity.has(11) && (horizontal == 1 || horizontal == 2 || horizontal == 4
					|| (vertical != 0 && horizontal != 3 && horizontal != 5));
			final float x = second ? entity.number(11, 0) : entity.number(10, 0);
			final float y = second ? entity.number(21, 0) : entity.number(20, 0);
			final float z = second ? entity.number(31, 0) : entity.number(30, 0);
			final Point3D position = ocsToWcs(entity.extrusion(), x, y, z);
			final String style = entity.has(7) ? unescape(entity.string(7, "").trim()) : null;
			doc.addText(new Text3D(position, unescape(entity.string(1, ""))), entity.number(40, 1), entity.number(50, 0),
					entity.colour(), style, entity.layer());
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Storage

	private static String key(String layerName) {
		return layerName.toUpperCase(Locale.ROOT);
	}

	/** The layer of that name, created with no colour if missing. */
	private Layer layer(String name) {
		Layer layer = layers.get(key(name));
		if (layer == null) {
			layer = new Layer(name, null);
			layers.put(key(name), layer);
		}
		return layer;
	}

	private static Polygon3D copy(Polygon3D polygon) {
		final List<Point3D> vertices = new ArrayList<>(polygon.vertexCount());
		for (Point3D v : polygon.iterableVertices())
			vertices.add(new ArrayPoint3D(v));
		return new Polygon3D(vertices);
	}

	private static final class Entry<T> {
		final T geometry;
		final Colour colour;

		Entry(T geometry, Colour colour) {
			this.geometry = geometry;
			this.colour = colour;
		}
	}

	private static final class TextEntry {
		final Text3D text;
		final float height, rotation;
		final Colour colour;
		final String style;

		TextEntry(Text3D text, float height, float rotation, Colour colour, String style) {
			this.text = text;
			this.height = height;
			this.rotation = rotation;
			this.colour = colour;
			this.style = style;
		}
	}

	private static final class Layer {
		final String name;
		Colour colour;
		final List<Entry<Point3D>> points = new ArrayList<>();
		final List<Entry<LineSegment3D>> lineSegments = new ArrayList<>();
		final List<Entry<Polygon3D>> polygons = new ArrayList<>();
		final List<TextEntry> texts = new ArrayList<>();

		Layer(String name, Colour colour) {
			this.name = name;
			this.colour = colour;
		}

		/** Every point of every entity on the layer, for the drawing's extents. */
		List<Point3D> allPoints() {
			final List<Point3D> all = new ArrayList<>();
			for (Entry<Point3D> entry : points)
				all.add(entry.geometry);
			for (Entry<LineSegment3D> entry : lineSegments) {
				all.add(entry.geometry.getStartPoint());
				all.add(entry.geometry.getEndPoint());
			}
			for (Entry<Polygon3D> entry : polygons)
				for (Point3D v : entry.geometry.iterableVertices())
					all.add(v);
			for (TextEntry entry : texts)
				all.add(entry.text.getPosition());
			return all;
		}
	}
}
