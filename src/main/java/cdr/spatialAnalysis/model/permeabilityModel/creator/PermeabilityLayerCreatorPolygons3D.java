/*
 * Builds a 2D polygon creator from 3D polygons with holes. Each polygon is projected to 2D and its
 * own plane is read, and both lists go to the 2D creator in the same order, which then creates
 * every layer. Because a planes list is always passed, that creator never takes its XY branch.
 */
package cdr.spatialAnalysis.model.permeabilityModel.creator;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3DWithHoles;

import java.util.ArrayList;
import java.util.List;

public class PermeabilityLayerCreatorPolygons3D extends PermeabilityLayerCreatorDecorator {

	public PermeabilityLayerCreatorPolygons3D(List<Polygon3DWithHoles> polygons) {
		super(new PermeabilityLayerCreatorPolygons2D(getPolygons2D(polygons),getPlanes(polygons)));
	}
	
	private static List<Polygon2DWithHoles> getPolygons2D(List<Polygon3DWithHoles> polygons) {
		List<Polygon2DWithHoles> polygons2D = new ArrayList<Polygon2DWithHoles>(polygons.size());
		for(Polygon3DWithHoles polygon : polygons) {
			polygons2D.add(polygon.getPolygon2DWithHoles(0, 1));
		}
		return polygons2D;
	}
	
	private static List<Plane3D> getPlanes(List<Polygon3DWithHoles> polygons) {
		List<Plane3D> planes = new ArrayList<Plane3D>(polygons.size());
		for(Polygon3DWithHoles polygon : polygons) {
			planes.add(polygon.getPlane3D());
		}
		return planes;
	}
}
