/*
 * Keeps separate lists of sinks and weighted sources and binds each to a vertex of a 3D graph.
 * Sinks come back as plain vertices and sources as weighted vertices carrying their weight. Lookup
 * by free location checks sources before sinks. Layer filtering, adding, removing and clearing act
 * on one list, while removeLocation and clear cover both.
 */
package cdr.spatialAnalysis.model.pathModel.locations;

import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.datastructure.GraphVertex;
import cdr.graph.datastructure.WeightedVertex;
import cdr.graph.datastructure.euclidean.Graph3D;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NearestSinkPathLocations {
    private final List<Sink> sinks;
    private final List<Source> sources;
    
    
    public NearestSinkPathLocations () {
	this.sinks = new ArrayList<Sink> ();
	this.sources = new ArrayList<Source> ();
    }
    
    
    public void setFreeLocation (PathLocation location, FreePermeabilityLocation freeLocation) {
	location.setFreeLocation (freeLocation);
    }
    
    /**
     * Delegates to the source, which does not have to be in the source list.
     */
    public void setSourceWeight (Source source, int weight) {
	source.setWeight (weight);
    }
    
    
    /**
     * Read-only views backed by the live lists, so later changes show through them.
     */
    public List<Sink> getSinkList () {
	return Collections.unmodifiableList (sinks);
    }
    
    public List<Source> getSourceList () {
	return Collections.unmodifiableList (sources);
    }
    
    
    /**
     * Sources are searched first, so if a source and a sink share the same free location the
     * source wins. The method returns null when neither list holds it.
     */
    public PathLocation getPathLocation (FreePermeabilityLocation location) {
	Source source = findSource (location);
	if (source == null) {
	    return findSink (location);
	}
	
	return source;
    }
    
    /**
     * Matches by reference identity and returns the first hit or null.
     */
    public Sink findSink (FreePermeabilityLocation location) {
	for (Sink sink : sinks) {
	    if (sink.getFreeLocation () == location) {
		return sink;
	    }
	}
	
	return null;
    }
    
    public Source findSource (FreePermeabilityLocation location) {
	for (Source source : sources) {
	    if (source.getFreeLocation () == location) {
		return source;
	    }
	}
	
	return null;
    }
    
    public List<GraphVertex> getSinkVertices (Graph3D graph) {
	List<GraphVertex> vertices = new ArrayList<GraphVertex> (sinks.size ());
	// One scratch point is reused as the destination for every getPoint3D call.
	Point3D point = new ArrayPoint3D ();
	
	for (Sink location : sinks) {
	    GraphVertex vertex = graph.getVertex (location.getPoint3D (point));
	    
	    // Sinks with no vertex at their point are skipped and keep any earlier vertex, so the
	    // result can be shorter than the sink list.
	    if (vertex != null) {
		location.setVertex (vertex);
		vertices.add (vertex);
	    }
	}
	
	return vertices;
    }
    
    public List<WeightedVertex> getSourceWeightedVertices (Graph3D graph) {
	List<WeightedVertex> vertices = new ArrayList<WeightedVertex> (sources.size ());
	Point3D point = new ArrayPoint3D ();
	
	for (Source location : sources) {
	    GraphVertex vertex = graph.getVertex (location.getPoint3D (point));
	    
	    if (vertex != null) {
		location.setVertex (vertex);
		// The weight is copied into the wrapper now, so a later setSourceWeight does not change
		// vertices already returned.
		vertices.add (new WVertex (vertex, location.getWeight ()));
	    }
	}
	
	return vertices;
    }
    
    
    public Iterable<Sink> iterableSinkLocations (int layer) {
	return new IterablePathLocations<Sink> (sinks, layer);
    }
    
    /**
     * Appends matching sinks to dest, creating an ArrayList when dest is null, and returns
     * whichever collection was filled. Example: with two sinks on layer 0 and one on layer 1,
     * calling with layer 1 and null returns a new list of one sink.
     */
    public Collection<Sink> getSinkLocations (int layer, Collection<Sink> dest) {
	if (dest == null) {
	    dest = new ArrayList<Sink> ();
	}
	
	for (Sink location : iterableSinkLocations (layer)) {
	    dest.add (location);
	}
	
	return dest;
    }
    
    public Iterable<Source> iterableSourceLocations (int layer) {
	return new IterablePathLocations<Source> (sources, layer);
    }
    
    /**
     * Same as getSinkLocations: it appends to dest, or to a new ArrayList when dest is null.
     */
    public Collection<Source> getSourceLocations (int layer, Collection<Source> dest) {
	if (dest == null) {
	    dest = new ArrayList<Source> ();
	}
	
	for (Source location : iterableSourceLocations (layer)) {
	    dest.add (location);
	}
	
	return dest;
    }
    
    
    public void addSink (Sink location) {
	sinks.add (location);
    }
    
    public void removeSink (Sink location){
	sinks.remove (location);
    }
    
    public void clearSinks () {
	sinks.clear ();
    }
    
    
    public void addSource (Source location) {
	sources.add (location);
    }
    
    public void removeSource (Source location) {
	sources.remove (location);
    }
    
    public void clearSources () {
	sources.clear ();
    }
    
    
    
    /**
     * Tries the sink list first and only falls back to sources when no equal sink was removed, so
     * at most one element leaves.
     */
    public void removeLocation (PathLocation location) {
	if (sinks.remove (location)) {
	    return;
	}
	
	sources.remove (location);
    }
    
    public void clear () {
	sources.clear ();
	sinks.clear ();
    }
    
    
    
    
    
    
    /**
     * Pairs a vertex with the weight its source had when the wrapper was built; both fields are
     * final.
     */
    private static class WVertex implements WeightedVertex {
	private final GraphVertex vertex;
	private final int weight;
	
	public WVertex (GraphVertex vertex, int weight) {
	    this.vertex = vertex;
	    this.weight = weight;
	}
	
	@Override
	public GraphVertex getGraphVertex () {
	    return vertex;
	}

	@Override
	public int getWeight () {
	    return weight;
	}
	
    }
    
    
}
