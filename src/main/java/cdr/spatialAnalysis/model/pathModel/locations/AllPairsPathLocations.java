/*
 * Holds a mutable, ordered list of path locations, each backed by a free permeability location,
 * and binds them to vertices of a 3D graph. Callers fill the list with addLocation, then call
 * getLocationVertices, which finds each location's vertex by its 3D point and stores that vertex
 * on the location. Identity lookup and layer-filtered iteration read the same list.
 */
package cdr.spatialAnalysis.model.pathModel.locations;

import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllPairsPathLocations {
    private final List<PathLocation> locations;

    public AllPairsPathLocations () {
	this.locations = new ArrayList<PathLocation>();
    }
    
    /**
     * Delegates straight to the location, which does not have to be in this list.
     */
    public void setFreeLocation (PathLocation location, FreePermeabilityLocation freeLocation) {
	location.setFreeLocation (freeLocation);
    }
    
    
    /**
     * Read-only view backed by the live list, so later adds and removes show through it.
     */
    public List<PathLocation> getLocationList () {
	return Collections.unmodifiableList (locations);
    }
    
    
    /**
     * Matches by reference identity, not equals, and returns the first match or null when none
     * matches.
     */
    public PathLocation getPathLocation (FreePermeabilityLocation location) {
	for (PathLocation pathLocation : locations) {
	    if (pathLocation.getFreeLocation () == location) {
		return pathLocation;
	    }
	}
	
	return null;
    }
    
    public List<GraphVertex> getLocationVertices (Graph3D graph) {
	List<GraphVertex> vertices = new ArrayList<GraphVertex> (locations.size ());
	// One scratch point is passed as the destination to every getPoint3D call instead of
	// allocating one per location.
	Point3D point = new ArrayPoint3D ();
	
	for (PathLocation location : locations) {
	    GraphVertex vertex = graph.getVertex (location.getPoint3D (point));
	    
	    // Locations with no vertex at their point are skipped and keep any vertex set earlier, so
	    // the result can be shorter than the list and its indices need not line up with it.
	    if (vertex != null) {
		location.setVertex (vertex);
		vertices.add (vertex);
	    }
	}
	
	return vertices;
    }
    
    
    
    public Iterable<PathLocation> iterableLocations (int layer) {
	return new IterablePathLocations<PathLocation> (locations, layer);
    }
    
    
    public void addLocation (PathLocation location) {
	locations.add (location);
    }
    
    /**
     * Removes the first equal element and does nothing if it is absent.
     */
    public void removeLocation (PathLocation location) {
	locations.remove (location);
    }
    
    public void clear () {
	locations.clear ();
    }
    
}
