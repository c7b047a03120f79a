/*
 * Wraps any iterable of path locations in a subset view that yields only those whose layer index
 * equals the given layer.
 */
package cdr.spatialAnalysis.model.pathModel.locations;

import cdr.collections.iterable.SubsetIterable;
import cdr.collections.selection.Selection;

public class IterablePathLocations <T extends PathLocation> extends SubsetIterable<T> {
    
    public IterablePathLocations (Iterable<T> locations, final int layer) {
	super (locations, new Selection<T> () {    
	    @Override
	    public boolean contains (T object) {
		// Every element needs a non-null layer, or this call throws.
		if (object.getLayer ().getIndex () == layer) {
		    return true;
		}
		
		return false;
	    }
	});
    }
    
}
