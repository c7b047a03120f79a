package cdr.spatialAnalysis.model.permeabilityModel.layer;

import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.PlanarRegion;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.interaction.data.insert.InsertData;
import cdr.interaction.data.pick.PickData;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Vertex;
import cdr.spacepartition.boundingObjects.BoundingBox2D;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

import java.util.Collection;

/**
 * The PermeabilityLayer interface represents a plane of a permeability model.
 * It holds only one plane and stores {@link FreePermeabilityLocation} and {@link BoundaryPermeabilityLocation}
 * that must lie on the plane or in its borders.
 * A BoundaryPermeabilityLocation is a location on the layer boundary.
 * The layer geometry can be represented by a Mesh2D or by a Polygon and its holes.
 * The FreePermeabilityLocation can be inserted or removed in the layer by the methods {@link PermeabilityLayer#addFreeLocation(InsertData)} 
 * and {@link PermeabilityLayer#removeFreeLocation(FreePermeabilityLocation)}.
 * 
 */
public interface PermeabilityLayer {
	/**
	 * The creators pass their list index here, so it runs from 0 to getLayers() - 1 of the creator
	 * that built the layer.
	 */
	public int getIndex();
	
	public boolean hasPolygon();
	public Polygon2DWithHoles getPolygon2D();
	public Polygon3DWithHoles getPolygon3D();
	
	public boolean hasMesh();
	public Mesh2D getMesh2D();
	/**
	 * FreeLocation and MeshLocation use this plane to compute z for their 2D points in getPoint3D.
	 */
	public Plane3D getPlane();
	

	public PlanarRegion getPlanarRegion();
	
	/**
	 * Returns the new free location. It stays in the layer until removeFreeLocation or
	 * clearFreeLocations drops it.
	 */
	public FreePermeabilityLocation addFreeLocation(final InsertData insertData);

	public void pick(final PickData pickData);
	public PermeabilityLocation pickPermeabilityLocation(Point point);
	public void pickBoundaryPermeabilityLocation(final PickData pickData);
	public void pickFreePermeabilityLocation(final PickData pickData);

	/**
	 * Lists only free locations; boundary locations are listed separately through
	 * iterableBoundaryLocations.
	 */
	public Iterable<FreePermeabilityLocation> iterableFreeLocations();
	public Collection<FreePermeabilityLocation> getFreeLocations(final Collection<FreePermeabilityLocation> result);
	public Iterable<FreePermeabilityLocation> iterableFreeLocations(final Face face);

	public Iterable<BoundaryPermeabilityLocation> iterableBoundaryLocations();
	/**
	 * A boundary location can be looked up either by its mesh vertex or by its 2D point.
	 */
	public BoundaryPermeabilityLocation getBoundaryLocation(Vertex vertex);
	public BoundaryPermeabilityLocation getBoundaryLocation(Point2D point);
	public Iterable<LineSegment3D> iterableBoundaryEdges();

	public BoundingBox2D getBoundingBox2D();
	public BoundingBox3D getBoundingBox3D();

	public void removeFreeLocation(final FreePermeabilityLocation location);
	public void clearFreeLocations();
	
	public int getFreeLocationCount();

}
