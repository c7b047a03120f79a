/*
 * Turns 3D meshes into permeability layers by projecting each mesh to a 2D mesh and deriving one
 * plane per mesh, then handing both lists to the 2D mesh creator, which does all the layer
 * creation. Both lists are filled in the same iteration order, so layer i pairs the i-th projected
 * mesh with the i-th plane.
 */
package cdr.spatialAnalysis.model.permeabilityModel.creator;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Plane3DImpl;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Vector3D;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Mesh3D;

import java.util.ArrayList;
import java.util.List;

public class PermeabilityLayerCreatorMeshes3D extends PermeabilityLayerCreatorDecorator {

	public PermeabilityLayerCreatorMeshes3D(List<Mesh3D> meshes) {
		super(new PermeabilityLayerCreatorMeshes2D(getMeshes2D(meshes),getPlanes(meshes)));
	}
	
	private static List<Mesh2D> getMeshes2D(List<Mesh3D> meshes) {
		List<Mesh2D> meshes2D = new ArrayList<Mesh2D>(meshes.size());
		for(Mesh3D mesh : meshes) {
			meshes2D.add(mesh.getMesh2D(0, 1));
		}
		return meshes2D;
	}
	
	private static List<Plane3D> getPlanes(List<Mesh3D> meshes) {
		List<Plane3D> planes = new ArrayList<Plane3D>(meshes.size());
		for(Mesh3D mesh : meshes) {
			// The plane is taken from the first face only, using its normal and its first vertex's
			// position, so each mesh needs at least one face.
			Face face = mesh.iterableFaces().iterator().next();
			Vector3D normal = mesh.getNormal(face);
			Point3D point = mesh.getPosition(face.getFirstVertex());
			planes.add(new Plane3DImpl(point,normal));
		}
		return planes;
	}
}
