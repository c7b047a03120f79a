/*
 * Builds an SVG drawing as a DOM tree and writes it to a file. The constructor makes the document
 * and its svg root with size and view box. The create methods return elements owned by the
 * document that sit outside the tree until append attaches them under the root or a group, so only
 * appended elements are written. Every number goes through SVGStyle.number, so attributes hold
 * plain decimals without exponent or trailing zeros.
 */
package cdr.fileIO.svg;

import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2D;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An SVG drawing built on org.w3c.dom. Elements are created detached and appended where wanted;
 * the root svg element is the top parent.
 */
public class SVGDocument {
	public static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";

	private final Document document;
	private final Element root;

	/**
	 * A drawing of the given width and height, in user units, with a view box from (0, 0) of the
	 * same size.
	 */
	public SVGDocument(float width, float height) {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			document = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// Rethrown unchecked, so the constructor declares no checked exception.
			throw new IllegalStateException("No XML document builder", e);
		}
		root = document.createElementNS(SVG_NAMESPACE, "svg");
		// Writes the xmlns declaration as an attribute of the root, binding the SVG namespace as
		// the default for every descendant in the written file.
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", SVG_NAMESPACE);
		root.setAttribute("version", "1.1");
		root.setAttribute("width", SVGStyle.number(width));
		root.setAttribute("height", SVGStyle.number(height));
		// With the view box equal to width and height, one user unit is one unit of the drawing
		// size; for 200 by 100 the root reads width 200, height 100, viewBox 0 0 200 100.
		root.setAttribute("viewBox", "0 0 " + SVGStyle.number(width) + " " + SVGStyle.number(height));
		document.appendChild(root);
	}

	/** The svg element. */
	public Element getRoot() {
		return root;
	}

	/** A new, empty g element. */
	public Element createGroup() {
		return document.createElementNS(SVG_NAMESPACE, "g");
	}

	public Element createLine(LineSegment2D lineSegment) {
		final Element line = document.createElementNS(SVG_NAMESPACE, "line");
		line.setAttribute("x1", SVGStyle.number(lineSegment.getStartPoint().x()));
		line.setAttribute("y1", SVGStyle.number(lineSegment.getStartPoint().y()));
		line.setAttribute("x2", SVGStyle.number(lineSegment.getEndPoint().x()));
		line.setAttribute("y2", SVGStyle.number(lineSegment.getEndPoint().y()));
		return line;
	}

	public Element createPolygon(Polygon2D polygon) {
		final Element element = document.createElementNS(SVG_NAMESPACE, "polygon");
		final StringBuilder points = new StringBuilder();
		// Vertices become space-separated x,y pairs; a triangle (0,0) (1,0) (0,1) gives points
		// "0,0 1,0 0,1".
		for (Point2D v : polygon.iterableVertices()) {
			if (points.length() > 0)
				points.append(' ');
			points.append(SVGStyle.number(v.x())).append(',').append(SVGStyle.number(v.y()));
		}
		element.setAttribute("points", points.toString());
		return element;
	}

	public Element createCircle(Point2D center, float radius) {
		final Element circle = document.createElementNS(SVG_NAMESPACE, "circle");
		circle.setAttribute("cx", SVGStyle.number(center.x()));
		circle.setAttribute("cy", SVGStyle.number(center.y()));
		circle.setAttribute("r", SVGStyle.number(radius));
		return circle;
	}

	public void setID(Element element, String id) {
		element.setAttribute("id", id);
		// Marking the attribute as an ID lets getElementById on the owner document find the
		// element.
		element.setIdAttribute("id", true);
	}

	/** Sets the element's style attribute to the style's CSS. */
	public void setStyle(Element element, SVGStyle style) {
		element.setAttribute("style", style.getCSS());
	}

	public void append(Element parent, Element child) {
		// appendChild moves a child that already has a parent, so an element ends up under one
		// parent only.
		parent.appendChild(child);
	}

	/** Writes the drawing as indented UTF-8 XML. */
	public void write(File file) throws IOException {
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets a two-space indent through the Apache XSLT property that the JDK transformer
			// reads; INDENT alone may give line breaks without spaces.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (TransformerException e) {
			// Transformer failures are rethrown as IOException, so callers handle a single checked
			// exception type.
			throw new IOException("Cannot write " + file, e);
		}
	}
}
