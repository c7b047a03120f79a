package cdr.spatialAnalysis.model.permeabilityModel.layer;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.Entities;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.PlanarRegion;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.geometry.primitives.Vector;
import cdr.geometry.toolkit.tests.GeometryTester;
import cdr.geometry.toolkit.tests.LeftRightState;
import cdr.interaction.data.insert.InsertData;
import cdr.interaction.data.pick.PickData;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Meshes;
import cdr.mesh.datastructure.Vertex;
import cdr.mesh.datastructure.heMesh.HEMesh;
import cdr.mesh.toolkit.MeshPrimitives;
import cdr.spacepartition.boundingObjects.BoundingBox2D;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PolygonMeshPermeabilityLayer implements PermeabilityLayer{

	private final Polygon2DWithHoles polygon2D;
	private final Mesh2D mesh2D;
	private final Plane3D plane;

	private final int index;

	private PlanarRegion planarRegion;



	private final Collection<FreePermeabilityLocation> freeLocations;
	private final Collection<BoundaryPermeabilityLocation> boundaryLocations;

	private final Map<Face, Collection<FreePermeabilityLocation>> faceFreeLocationMap;
	private final Map<Vertex, BoundaryPermeabilityLocation> vertexMeshLocationMap;
	
	

	private PolygonMeshPermeabilityLayer(Polygon2DWithHoles polygon2D, Mesh2D mesh2D,
			Plane3D plane, int index) {
		this.polygon2D = polygon2D;
		this.mesh2D = mesh2D;
		this.plane = plane;
		this.index = index;
		// Capacity is count / 0.75 + 1, so the default load factor of 0.75 never forces a rehash
		// when every face gets an entry. For example, 30 faces give a capacity of 41.
		this.faceFreeLocationMap = new HashMap<>((int)(mesh2D.faceCount()/0.75)+1);
		this.vertexMeshLocationMap = new HashMap<>((int)(mesh2D.vertexCount()/0.75)+1);
		this.freeLocations = new ArrayList<>();
		this.boundaryLocations = new ArrayList<>(mesh2D.vertexCount());
		// This must run last. It fills vertexMeshLocationMap and boundaryLocations, so both must
		// already exist.
		createBoundaryLocations();
	}

	@Override
	public void pick(PickData data){
		data.test(this, getPlanarRegion());

	}

	@Override
	public PermeabilityLocation pickPermeabilityLocation(Point pos){
		// Points farther than 0.0001 from the plane never match. Nearer points must then equal a
		// location's point exactly.
		if(plane.getDistance(pos) > .0001F)
			return null;
		// Boundary locations win over a free location at the same point.
		PermeabilityLocation l = pickPermeabilityLocation(pos, boundaryLocations);
		if(l != null)
			return l;
		return pickPermeabilityLocation(pos, freeLocations);
	}

	@Override
	public void pickBoundaryPermeabilityLocation(PickData data){
		pickPermeabilityLocation(data, boundaryLocations);
	}

	@Override
	public void pickFreePermeabilityLocation(PickData data){
		pickPermeabilityLocation(data, freeLocations);
	}

	private void pickPermeabilityLocation(PickData data,
			Collection<? extends PermeabilityLocation> locations){
		Point3D pos = new ArrayPoint3D();
		for(PermeabilityLocation l : locations){
			data.test(l, l.getPoint3D(pos));
		}
	}

	/**
	 * Linear scan by equals, and the first match is returned.
	 */
	private PermeabilityLocation pickPermeabilityLocation(Point point, Collection<? extends PermeabilityLocation> locations){
		for(PermeabilityLocation l : locations){
			if(l.getPoint().equals(point))
				return l;
		}
		return null;
	}

	@Override
	public int getIndex() {
		return index;
	}
	
	// Permeability Location Manager

	/**
	 * @return True if this permeability layer was created using a 2D polygon, false otherwise.
	 */
	@Override
	public boolean hasPolygon(){
		if (polygon2D != null) return true;
		return false;
	}

	/**
	 * @return The 2D polygon that defines the boundary points and surfaces of this permeability layer.
	 * @throws UnsupportedOperationException if the 2D polygon does not exist
	 */
	@Override
	public Polygon2DWithHoles getPolygon2D(){
		if(polygon2D == null)
			throw new UnsupportedOperationException("This operation is not supported for the current object");
		return polygon2D;
	}

	@Override
	public Polygon3DWithHoles getPolygon3D(){
		// Throws UnsupportedOperationException when the layer has no polygon.
		return getPolygon2D().getPolygon3DWithHoles(plane);
	}

	/**
	 * @return True if this permeability layer was created using a 2D mesh, false otherwise.
	 */
	@Override
	public boolean hasMesh(){
		if (mesh2D != null) return true;
		return false;
	}

	/**
	 * @return The 2D mesh that defines the boundary points and faces of this permeability layer.
	 * @throws UnsupportedOperationException if the 2D mesh does not exist
	 */
	@Override
	public Mesh2D getMesh2D(){
		if(mesh2D == null)
			throw new UnsupportedOperationException("This operation is not supported for the current object");
		return mesh2D;
	}

	@Override
	public Plane3D getPlane() {
		return plane;
	}



	@Override
	public PlanarRegion getPlanarRegion() {
		// Built lazily on first use. The polygon is preferred over the mesh, and a layer with
		// neither throws.
		if(planarRegion == null){
			if(hasPolygon()) planarRegion = new LayerPlanarRegion(polygon2D);
			else if(hasMesh()) planarRegion = new LayerPlanarRegion(Meshes.getPlanarRegion(mesh2D));
			else throw new IllegalStateException();
		}
		return planarRegion;
	}

	// Wraps a 2D planar region and places it on the plane of this layer
	private class LayerPlanarRegion implements PlanarRegion{

		private PlanarRegion pr2D;

		public LayerPlanarRegion(PlanarRegion pr2D) {
			this.pr2D = pr2D;
		}

		@Override
		public Point getAnchor() {
			// Uses the same (0,1) projection as fromPolygon3D, then lifts the point back onto this
			// layer's plane.
			return pr2D.getAnchor().getPoint2D(0,1).getPoint3D(plane);
		}

		public void translate(Vector translate) {
			throw new UnsupportedOperationException();
		}

		public Plane3D getPlane3D() {
			return plane;
		}

		@Override
		public boolean isInside(Point point){
			// The point is passed straight to the 2D region. Its distance from the plane is not
			// checked here.
			return pr2D.isInside(point);
		}
		
	}

	// Free Location Manager

	@Override
	public FreePermeabilityLocation addFreeLocation(InsertData data){
		// Only x and y are kept. Any height is later recovered from the plane.
		Point3D point = data.getInsertPosition(getPlane(), null);
		return addFreeLocation(point.xy());
	}

	/**
	 * Scans every face in order and returns the first one whose edges do not have the point on
	 * their right. This relies on face interiors lying left of their edges. A point exactly on a
	 * shared edge goes to whichever face comes first.
	 */
	private FreePermeabilityLocation addFreeLocation(Point2D point){
		GeometryTester gt = new GeometryTester();
		Point2D start, end;
		for(Face face : mesh2D.iterableFaces()){
			// The point lies in the face if it is right of none of the face's edges
			boolean inside = true;
			for(Edge edge : face.iterableEdges()){
				start = mesh2D.getPosition(edge.getStartVertex(face));
				end = mesh2D.getPosition(edge.getEndVertex(face));
				if(gt.leftRightTest(start, end, point) == LeftRightState.RIGHT){
					inside = false;
					break;
				}
			}
			if(inside)
				return addFreeFaceLocation(face, point);
		}// No face was found to contain the provided point
		// A point inside no face still becomes a free location, with no face.
		return addFreeOutsideLocation(point);
	}

	private FreePermeabilityLocation addFreeFaceLocation(Face face, Point2D point){
		return addFreeLocation(FreeLocation.onFace(this, new ArrayPoint2D(point), face));
	}

	private FreePermeabilityLocation addFreeOutsideLocation(Point2D point){
		return addFreeLocation(FreeLocation.outside(this, new ArrayPoint2D(point)));
	}

	/**
	 * Only locations with a face are indexed in faceFreeLocationMap. Outside locations exist only
	 * in freeLocations.
	 */
	private FreePermeabilityLocation addFreeLocation(FreePermeabilityLocation location){
		if(location.getFace() != null)
			setFreeLocationFace(location, location.getFace());
		freeLocations.add(location);
		return location;
	}

	@Override
	public void removeFreeLocation(FreePermeabilityLocation location){
		// The face index is updated first. If it throws, freeLocations stays unchanged.
		if(location.getFace() != null)
			removeFreeLocationFace(location, location.getFace());
		freeLocations.remove(location);
	}

	private void setFreeLocationFace(FreePermeabilityLocation location, Face face){
		Collection<FreePermeabilityLocation> faceLocations = faceFreeLocationMap.get(face);
		if(faceLocations == null){
			faceLocations = new ArrayList<>();
			faceFreeLocationMap.put(face, faceLocations);
		}
		faceLocations.add(location);
	}

	private void removeFreeLocationFace(FreePermeabilityLocation location, Face face){
		Collection<FreePermeabilityLocation> faceLocations = faceFreeLocationMap.get(face);
		// A location with a face must be in that face's list, or this throws. Emptied lists stay
		// in the map.
		boolean successfulRemoval = faceLocations.remove(location);
		if(!successfulRemoval)
			throw new RuntimeException("The provided location was not found in the face location map as it should have been");
	}

	@Override
	public void clearFreeLocations(){
		// Both are cleared together so the face index never refers to removed locations. Boundary
		// locations are not touched.
		freeLocations.clear();
		faceFreeLocationMap.clear();
	}

	@Override
	public int getFreeLocationCount() {
		return freeLocations.size();
	}

	@Override
	public Iterable<FreePermeabilityLocation> iterableFreeLocations() {
		// This is a read-only view, and it reflects later adds and removes.
		return Collections.unmodifiableCollection(freeLocations);
	}

	@Override
	public Collection<FreePermeabilityLocation> getFreeLocations(Collection<FreePermeabilityLocation> result) {
		// A null result yields a new list. Otherwise the locations are appended and the existing
		// contents are kept.
		if(result == null){
			result = new ArrayList<>(freeLocations);
		}else{
			result.addAll(freeLocations);
		}
		return result;
	}

	@Override
	public Iterable<FreePermeabilityLocation> iterableFreeLocations(Face face){
		Collection<FreePermeabilityLocation> freeLocations = faceFreeLocationMap.get(face);
		// A face with no free locations gives an empty iterable, not null.
		if(freeLocations == null)
			return Collections.emptyList();
		return Collections.unmodifiableCollection(freeLocations);
	}

	// Boundary Location Manager

	@Override
	public Iterable<BoundaryPermeabilityLocation> iterableBoundaryLocations() {
		return Collections.unmodifiableCollection(boundaryLocations);
	}

	@Override
	public BoundaryPermeabilityLocation getBoundaryLocation(Vertex vertex){
		// Returns null for a vertex that has no entry in the map.
		return vertexMeshLocationMap.get(vertex);
	}

	@Override
	public BoundaryPermeabilityLocation getBoundaryLocation(Point2D point){
		// TO DO: eventually implement this with a tree or some better approach
		for(BoundaryPermeabilityLocation location : boundaryLocations){
			// Matches on exact point equality, and the first match is returned.
			if(location.getPoint().equals(point))
				return location;
		}
		return null;
	}

	@Override
	public Iterable<LineSegment3D> iterableBoundaryEdges() {
		Collection<LineSegment3D> boundaryEdges = new ArrayList<>();
		for(Edge e : mesh2D.iterableEdges()){
			// An edge with a single face lies on the outer boundary or on a hole boundary.
			if(e.faceCount() == 1){
				boundaryEdges.add(
						new LineSegment3D(mesh2D.getPosition(e.getStartVertex()).getPoint3D(plane),
								mesh2D.getPosition(e.getEndVertex()).getPoint3D(plane)));
			}
		}
		return boundaryEdges;
	}

	/**
	 * Creates one boundary location per mesh vertex. Each vertex is expected to have one boundary
	 * edge ending at it (previous) and one starting from it (next); one that lacks either (an
	 * interior or doubled vertex) is reported and gets no location.
	 */
	private void createBoundaryLocations(){
		Vertex previous, next;
		Point2D prevPoint, point, nextPoint;

		GeometryTester gt = new GeometryTester();

		BoundaryPermeabilityLocation location = null;

		for(Vertex vertex : mesh2D.iterableVertices()){
			previous = null;
			next = null;
			for(Edge edge : vertex.iterableEdges()){
				if(edge.faceCount() == 1){ // If this is a boundary edge
					Face face = edge.iterableFaces().iterator().next();
					// Direction comes from the edge's only face, so previous -> vertex -> next
					// follows that face's winding on both outer and hole boundaries.
					if(edge.getStartVertex(face) == vertex)
						// Then use one way
						next = edge.getEndVertex(face);
					else{
						// Then use the other
						assert edge.getEndVertex(face) == vertex;
						previous = edge.getStartVertex(face);
					}
				}
			}
			if(previous == null || next == null){
				Point2D p = mesh2D.getPosition(vertex);
				System.out.println("probably double vertex at "+p.getPoint3D(plane.calculateZ(p.x(), p.y())));
				continue;
			}
			prevPoint = mesh2D.getPosition(previous);
			point = mesh2D.getPosition(vertex);
			nextPoint = mesh2D.getPosition(next);
			// With the interior on the left, a left turn at the vertex is convex and a right turn
			// is reflex. Collinear neighbours give a straight location.
			LeftRightState result = gt.leftRightTest(prevPoint, point, nextPoint);
			if(result == LeftRightState.LEFT){
				// Create a convex vertex location
				location = MeshLocation.convexLocation(this, point, prevPoint, nextPoint, vertex);
			}else if (result == LeftRightState.RIGHT){
				// Create a reflex vertex location
				location = MeshLocation.reflexLocation(this, point, prevPoint, nextPoint, vertex);
			}else{
				// Create a straight vertex
				location = MeshLocation.straightLocation(this, point, prevPoint, nextPoint, vertex);
			}
			// Create a vertex location regardless because it still must be a part of the boundary
			vertexMeshLocationMap.put(vertex, location);
			boundaryLocations.add(location);
		}
	}

	// Basic Geometry Calculations

	@Override
	public synchronized BoundingBox2D getBoundingBox2D() {
		BoundingBox2D boundingBox = new BoundingBox2D();
		if(polygon2D != null)
			boundingBox.add(polygon2D);
		else boundingBox.addAll(mesh2D.getVertexPositions(null));
		// The loop runs over a copy, so it never walks the live list. The box covers the polygon
		// (or mesh vertices) plus every free location, including those outside the mesh.
		Collection<FreePermeabilityLocation> freeLocationsCopy = new ArrayList<>(freeLocations);
		for(FreePermeabilityLocation l : freeLocationsCopy)
			boundingBox.add(l.getPoint());
		return boundingBox;
	}

	@Override
	public BoundingBox3D getBoundingBox3D() {
		BoundingBox3D b3D = new BoundingBox3D();
		BoundingBox2D b2D = getBoundingBox2D();
		// Only the four rectangle corners are lifted. z is linear over a plane, so its extremes
		// over the rectangle lie at the corners.
		for(Point2D point : b2D.getRectangle().iterableVertices())
			b3D.add(get3D(point));
		return b3D;
	}

	private Point3D get3D(Point2D point){
		// On a plane from Entities.xyPlane(z), this gives the same z for every point.
		return new ArrayPoint3D(
				point.x(), point.y(), plane.calculateZ(point.x(), point.y()));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PermeabilityLayer {\n");
		sb.append("MeshLocations = ");
		sb.append(boundaryLocations);
		sb.append(",\n");
		sb.append("FreeLocations = ");
		sb.append(freeLocations);
		sb.append("\n}");
		return sb.toString();
	}

	// Factory Methods

	/**
	 * Factory method for creating a new permeability layer from
	 * the provided polygon and using the plane of that polygon.
	 * @param polygon - A polygon defining the outer boundary including
	 * 					inner holes if any exist.
	 * @return A new permeability layer representing the provided shape.
	 */
	public static PermeabilityLayer fromPolygon3D(Polygon3DWithHoles polygon, int index){
		// The 2D shape is taken with (0,1), and the polygon's own plane supplies height for every
		// later 3D conversion.
		return onPlane3D(polygon.getPolygon2DWithHoles(0,1), polygon.getPlane3D(), index);
	}

	/**
	 * Factory method for creating a new permeability layer from
	 * the provided polygon on the xy-plane.
	 * @param polygon - A polygon defining the outer boundary including
	 * 					inner holes if any exist.
	 * @return A new permeability layer representing the provided shape.
	 */
	public static PermeabilityLayer onXY(Polygon2DWithHoles polygon, int index){
		// A layer on the xy-plane at height 0.
		return onXYWithZ(polygon, 0, index);
	}

	/**
	 * Factory method for creating a new permeability layer from
	 * the provided polygon on the xy-plane with some set z-height.
	 * @param polygon - A polygon defining the outer boundary including
	 * 					inner holes if any exist.
	 * @param z - the height of the permeability layer
	 * @return A new permeability layer representing the provided shape.
	 */
	public static PermeabilityLayer onXYWithZ(Polygon2DWithHoles polygon, float z, int index){
		Plane3D plane = Entities.xyPlane(z);
		return onPlane3D(polygon, plane, index);
	}

	/**
	 * Factory method for creating a new permeability layer from
	 * the provided polygon on the given plane.
	 * @param polygon - A polygon defining the outer boundary including
	 * 					inner holes if any exist.
	 * @param plane - The plane upon which the permeability layer exists
	 * @return A new permeability layer representing the provided shape.
	 */
	public static PermeabilityLayer onPlane3D(Polygon2DWithHoles polygon, Plane3D plane, int index){
		// The polygon and its mesh are both kept. The polygon takes precedence for the planar
		// region and the bounding box, and the mesh drives faces and boundary locations.
		Mesh2D mesh2D = createMesh(polygon);
		return new PolygonMeshPermeabilityLayer(polygon, mesh2D, plane, index);
	}

	private static Mesh2D createMesh(Polygon2DWithHoles polygon){
		return new MeshPrimitives().createPolygon(polygon, new HEMesh.D2());
	}

	/**
	 * Factory method for creating a new permeability layer from
	 * the provided mesh on the xy-plane.
	 * @param mesh - A mesh defining the boundary including
	 * 					inner holes if any exist.
	 * @return A new permeability layer representing the provided shape.
	 */
	public static PermeabilityLayer onXY(Mesh2D mesh, int index){
		return onXYWithZ(mesh, 0, index);
	}

	/**
	 * Factory method for creating a new permeability layer from
	 * the provided mesh on the given plane.
	 * @param mesh - A mesh defining the outer boundary including
	 * 					inner holes if any exist.
	 * @param plane - The plane upon which the permeability layer exists
	 * @return A new permeability layer representing the provided shape.
	 */
	public static PermeabilityLayer onPlane3D(Mesh2D mesh, Plane3D plane, int index){
		return new PolygonMeshPermeabilityLayer(extractPolygon(mesh), mesh, plane, index);
	}

	/**
	 * Factory method for creating a new permeability layer from
	 * the provided mesh on the xy-plane with some set z-height.
	 * @param mesh - A mesh defining the outer boundary including
	 * 					inner holes if any exist.
	 * @param z - the height of the permeability layer
	 * @return A new permeability layer representing the provided shape.
	 */
	public static PermeabilityLayer onXYWithZ(Mesh2D mesh, float z, int index){
		Plane3D plane = Entities.xyPlane(z);
		return new PolygonMeshPermeabilityLayer(extractPolygon(mesh), mesh, plane, index);
	}

	/**
	 * Chains the boundary edges, each oriented along its face, into loops: the outer contour runs
	 * counter-clockwise and has the largest signed area, and each hole runs clockwise.
	 */
	private static Polygon2DWithHoles extractPolygon(Mesh2D mesh){
		Map<Vertex, Edge> boundaryEdges = new LinkedHashMap<>();
		for(Edge e : mesh.iterableEdges()){
			if(e.faceCount() == 1)
				boundaryEdges.put(e.getStartVertex(), e);
		}
		Polygon2D outer = null;
		List<Polygon2D> holes = new ArrayList<>();
		while(!boundaryEdges.isEmpty()){
			Polygon2D contour = new Polygon2D();
			for(Edge e = boundaryEdges.values().iterator().next(); e != null; e = boundaryEdges.get(e.getEndVertex())){
				boundaryEdges.remove(e.getStartVertex());
				contour.appendVertex(mesh.getPosition(e.getStartVertex()));
			}
			if(outer == null || contour.getSignedArea() > outer.getSignedArea()){
				if(outer != null)
					holes.add(outer);
				outer = contour;
			}else holes.add(contour);
		}
		return new Polygon2DWithHoles(outer, holes);
	}

}
