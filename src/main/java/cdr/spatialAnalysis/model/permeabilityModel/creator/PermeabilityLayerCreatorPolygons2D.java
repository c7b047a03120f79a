/*
 * Creates one polygon-based permeability layer per polygon, using the list position as the layer
 * index. Without planes every layer lies on the XY plane. With planes, the plane at the same
 * position is used, so that list needs at least as many entries as there are polygons.
 */
package cdr.spatialAnalysis.model.permeabilityModel.creator;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PolygonMeshPermeabilityLayer;

import java.util.List;

public class PermeabilityLayerCreatorPolygons2D implements PermeabilityLayerCreator {
	private final List<Polygon2DWithHoles> polygons;
	private final List<Plane3D> planes;

	public PermeabilityLayerCreatorPolygons2D(List<Polygon2DWithHoles> polygons){
		this(polygons,null);
	}

	public PermeabilityLayerCreatorPolygons2D(List<Polygon2DWithHoles> polygons,List<Plane3D> planes){
		this.polygons = polygons;
		this.planes = planes;
	}


	@Override
	public int getLayers() {
		return polygons.size();
	}

	@Override
	public PermeabilityLayer createLayer(int index) {
		// Only whether planes was given decides the branch, so one creator never mixes XY layers
		// and plane-based layers.
		if(planes == null){
			return PolygonMeshPermeabilityLayer.onXY(polygons.get(index), index);
		} else {
			return PolygonMeshPermeabilityLayer.onPlane3D(polygons.get(index), planes.get(index), index);
		}
	}
}
