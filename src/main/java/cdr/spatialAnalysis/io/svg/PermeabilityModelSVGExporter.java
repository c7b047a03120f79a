/*
 * Writes permeability layer geometry into SVG. Each call creates a group with an ID, styles it
 * with an unfilled 0.25-wide black stroke and appends it to the parent. It then maps each 3D line
 * segment to 2D through the GeometryMap and adds it as a line inside that group, so the lines
 * inherit the group's style.
 */
package cdr.spatialAnalysis.io.svg;

import cdr.fileIO.svg.SVGDocument;
import cdr.fileIO.svg.SVGStyle;
import cdr.geometry.matrix.GeometryMap;
import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

import java.util.Collection;

import org.w3c.dom.Element;

public class PermeabilityModelSVGExporter
{
	public void addDetails(SVGDocument doc, Element parent, GeometryMap map, Collection<LineSegment3D> details, int layer)
	{
		// For layer 1 this gives "DETAILS1"; an empty collection still leaves an empty styled
		// group.
		String id = "DETAILS" + layer;
		Element group = doc.createGroup();
		doc.setID(group, id);
		doc.setStyle(group, createPermeabilityLayerStyle());
		// The group is attached before its lines are added, and each line goes into the group
		// rather than the parent.
		doc.append(parent, group);

		for(LineSegment3D segment : details)
		{
			LineSegment2D svgSegment = map.transform(segment);
			Element detailElement = doc.createLine(svgSegment);
			doc.append(group, detailElement);
		}
	}

	public void addPermeabilityLayer(SVGDocument doc, Element parent, GeometryMap map, PermeabilityLayer permeabilityLayer)
	{
		// The ID comes from the layer's own index, for example "PERMEABILITY_LAYER0".
		String id = "PERMEABILITY_LAYER" + permeabilityLayer.getIndex();
		Element group = doc.createGroup();
		doc.setID(group, id);
		doc.setStyle(group, createPermeabilityLayerStyle());
		doc.append(parent, group);

		Iterable<LineSegment3D> boundaryEdges = permeabilityLayer.iterableBoundaryEdges();
		for(LineSegment3D boundaryEdge : boundaryEdges)
		{
			// transform geometry
			LineSegment2D svgEdge = map.transform(boundaryEdge);
			// create svg element
			Element beElement = doc.createLine(svgEdge);
			// add to group
			doc.append(group, beElement);
		}
	}

	/**
	 * Creates style to be applied to the layer.
	 */
	private SVGStyle createPermeabilityLayerStyle()
	{
		SVGStyle style = new SVGStyle();
		style.setFillEnabled(false);
		style.setStrokeColour(0, 0, 0);
		style.setStrokeWidth(0.25f);
		return style;
	}
}
