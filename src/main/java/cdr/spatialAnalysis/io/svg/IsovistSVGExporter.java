/*
 * Turns an isovist model into SVG elements under a caller-supplied parent, working on one
 * permeability layer per call. Each isovist location's visibility polygon is lifted onto the
 * layer's 3D plane and then mapped to 2D through the GeometryMap. It is appended either as a faint
 * filled polygon or as a stroked outline, and each location point is drawn as a circle. Layer
 * boundaries and detail lines are handed to a PermeabilityModelSVGExporter that the exporter
 * holds. IDs join the layer number with a running index in iteration order, so the fill, outline
 * and circle of one location share that index.
 */
package cdr.spatialAnalysis.io.svg;

import cdr.fileIO.svg.SVGDocument;
import cdr.fileIO.svg.SVGStyle;
import cdr.geometry.matrix.GeometryMap;
import cdr.geometry.primitives.ArrayVector3D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Vector2D;
import cdr.geometry.primitives.Vector3D;
import cdr.spatialAnalysis.model.isovistModel.IsovistModel;
import cdr.spatialAnalysis.model.isovistModel.locations.IsovistLocation;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Provides formatted svg export of the IsovistModel objects.
 */
public class IsovistSVGExporter 
{

	/** Radius of the locations to present on map */
	public static float locationRadius = 0.25f;

	/**
	 * Draws layer boundaries and detail lines into their own styled groups.
	 */
	private final PermeabilityModelSVGExporter pmse = new PermeabilityModelSVGExporter();


	public IsovistSVGExporter()
	{
	}

	public void addPermeabilityLayer(SVGDocument doc, Element parent, GeometryMap map, PermeabilityLayer permeabilityLayer)
	{
		pmse.addPermeabilityLayer(doc, parent, map, permeabilityLayer);
	}

	/**
	 * Creates style to be applied to the isovist.
	 * @return a style used for isovist fill
	 */
	private SVGStyle createIsovistFillStyle()
	{
		SVGStyle style = new SVGStyle();
		style.setStrokeEnabled(false);
		// Black fill with no stroke at opacity 0.05, so where many isovist polygons overlap, areas
		// seen from more locations render darker.
		style.setFillColour(0, 0, 0);
		style.setOpacity(0.05f);
		return style;
	}

	/**
	 * Creates style to be applied to the isovist.
	 * @return a style used for isovist edges
	 */
	private SVGStyle createIsovistLineStyle()
	{
		// Outline style with no fill, so the fill polygons drawn for the same locations stay
		// visible underneath.
		SVGStyle style = new SVGStyle();
		style.setFillEnabled(false);
		style.setStrokeColour(0, 0, 0);
		style.setStrokeWidth(0.5f);
		style.setOpacity(0.3f);
		return style;
	}

	public void addDetails(SVGDocument doc, Element parent, GeometryMap map, Collection<LineSegment3D> details, int layer)
	{
		pmse.addDetails(doc, parent, map, details, layer);
	}

	/**
	 * Add polygons representing isovists to the map.
	 */
	public void addIsovistFill(SVGDocument doc, Element parent, GeometryMap map, IsovistModel isovistModel, int layer)
	{
		int isovistIndex = 0;
		// The plane is read once and reused to turn every 2D visibility polygon of this layer into
		// 3D before the map projects it.
		Plane3D plane = isovistModel.getPermeabilityLayer(layer).getPlane();

		for(IsovistLocation isovistLocation : isovistModel.iterableIsovistLocations(layer))
		{
			// There is no separator between the prefix and the layer, so layer 2 with index 5
			// gives "ISOVIST_FILL2_5".
			String id = "ISOVIST_FILL" + layer + "_" + isovistIndex++;
			Polygon3D polygon = isovistLocation.getIsovist().getVisibilityPolygon().getPolygon3D(plane);
			Polygon2D polygon2D = map.transform(polygon);
			// create svg element
			Element isovistElement = doc.createPolygon(polygon2D);
			doc.setID(isovistElement, id);
			doc.setStyle(isovistElement, createIsovistFillStyle());
			doc.append(parent, isovistElement);
		}
	}

	public void addLocations(SVGDocument doc, Element parent, GeometryMap map, IsovistModel isovistModel, int layer)
	{
		// the radius of the circle
		Vector3D radius3D = new ArrayVector3D(locationRadius, 0, 0);
		// The radius is mapped as a vector rather than a point, so it is scaled but not
		// translated; if the map scales lengths by 20, 0.25 becomes 5.
		Vector2D radius2D = map.transform(radius3D, null);
		float r = radius2D.getMagnitude();
		int isovistIndex = 0;

		for(IsovistLocation location: isovistModel.iterableIsovistLocations(layer))
		{
			// Uses the same layer_index scheme as the polygons, so "LOCATION_2_5" is the point of
			// the isovist in "ISOVIST_FILL2_5".
			String id = "LOCATION_" + layer + "_" + isovistIndex++;
			Point3D point = location.getPoint3D(null);
			Point2D point2D = map.transform(point, null);
			// create svg element
			Element locationElement = doc.createCircle(point2D, r);
			doc.setID(locationElement, id);
			doc.append(parent, locationElement);
		}
	}

	public void addIsovistEdges(SVGDocument doc, Element parent, GeometryMap map, IsovistModel isovistModel, int layer)
	{
		int isovistIndex = 0;
		Plane3D plane = isovistModel.getPermeabilityLayer(layer).getPlane();
		for(IsovistLocation isovistLocation : isovistModel.iterableIsovistLocations(layer))
		{
			// Iterates in the same order as addIsovistFill, so "ISOVIST_LINES2_5" outlines the
			// polygon filled by "ISOVIST_FILL2_5".
			String id = "ISOVIST_LINES" + layer + "_" + isovistIndex++;
			Polygon3D polygon = isovistLocation.getIsovist().getVisibilityPolygon().getPolygon3D(plane);
			Polygon2D polygon2D = map.transform(polygon);
			// create svg element
			Element isovistElement = doc.createPolygon(polygon2D);
			doc.setID(isovistElement, id);
			doc.setStyle(isovistElement, createIsovistLineStyle());
			doc.append(parent, isovistElement);
		}
	}
}
