package cdr.spatialAnalysis.model.permeabilityModel.creator;

import cdr.geometry.primitives.Plane3D;
import cdr.mesh.datastructure.Mesh2D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PolygonMeshPermeabilityLayer;

import java.util.List;

/**
* A PermeabilityLayerCreator needed to create PolygonMeshPermeabilityLayer.
* Each PolygonMeshPermeabilityLayer is created using a {@link Mesh2D}.
* Optionally, the layer plane can be set using {@link Plane3D} instances.
* In case the Plane3D instances are not specified, 
* the plane is considered to be on the XY plane (z = 0) in all permeability layers.
* 
*/
public class PermeabilityLayerCreatorMeshes2D implements PermeabilityLayerCreator {
	private final List<Mesh2D> meshes;
	/**
	 * Null means every layer lies on the XY plane; otherwise planes must hold one plane per mesh,
	 * matched by index.
	 */
	private final List<Plane3D> planes;

	/**
	 * Constructor when the {@link Mesh2D} are defined on the XY plane (z = 0).
	 * @param meshes the meshes representing the layer boundary
	 */
	public PermeabilityLayerCreatorMeshes2D(List<Mesh2D> meshes){
		this(meshes,null);
	}

	/**
	 * Constructor when the layer plane is specified for each {@link Mesh2D}.
	 * @param meshes the meshes representing the layer boundary
	 * @param planes the layer planes
	 */
	public PermeabilityLayerCreatorMeshes2D(List<Mesh2D> meshes,List<Plane3D> planes){
		this.meshes = meshes;
		this.planes = planes;
	}
	
	@Override
	public int getLayers() {
		// The count comes from the meshes alone, so a shorter planes list makes createLayer throw
		// for the later indices.
		return meshes.size();
	}

	@Override
	public PermeabilityLayer createLayer(int index){
		// The list index becomes the layer index, so layers are numbered 0 to getLayers() - 1.
		if(planes == null){
			return PolygonMeshPermeabilityLayer.onXY(meshes.get(index), index);
		} else {
			return PolygonMeshPermeabilityLayer.onPlane3D(meshes.get(index), planes.get(index), index);
		}
	}
}
