/*
 * Holds the isovist locations in insertion order. It gives read-only access, lookup by free
 * location and per-layer iteration.
 */
package cdr.spatialAnalysis.model.isovistModel.locations;

import cdr.collections.iterable.SubsetIterable;
import cdr.collections.selection.Selection;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IsovistLocations{
	
	private final List<IsovistLocation> locations;

	public IsovistLocations(){
		locations = new ArrayList<IsovistLocation>();
	}
	
	public int getLocationCount() {
		return locations.size();	
	}

	/**
	 * A read-only view: later adds and removes show through it, and changes made through it throw.
	 */
	public List<IsovistLocation> getLocationList() {
		return Collections.unmodifiableList(locations);
	}	
	
	/**
	 * Linear scan comparing free locations by identity; returns the first match, or null when none
	 * holds that exact object.
	 */
	public IsovistLocation getIsovistLocation(FreePermeabilityLocation location){
		for(IsovistLocation isovistLocation : locations){
			if (isovistLocation.getFreeLocation() == location){
				return isovistLocation;
			}
		}
		
		return null;
	}	
	
	/**
	 * The filter is applied during iteration, so each pass reflects the list and the layer indices
	 * at that time.
	 */
	public Iterable<IsovistLocation> iterableLocations(int layer) {
		return new IterableLayerLocations(locations, layer);			
	}	
	
	/**
	 * No duplicate check is made, so the same location added twice is listed twice.
	 */
	public void addLocation(IsovistLocation location){
		locations.add(location);
	}
	
	public void removeLocation(IsovistLocation location){
		// Removes only the first element equal to the argument; an absent location leaves the list
		// unchanged.
		locations.remove(location);
	}

	public void clear() {
		locations.clear();
	}	
	
	private static class IterableLayerLocations extends SubsetIterable<IsovistLocation> {
		public IterableLayerLocations(Iterable<IsovistLocation> locations, final int layer){
			super(locations, new Selection<IsovistLocation>(){
				@Override
				public boolean contains(IsovistLocation object) {
					// Layers are matched by index, not by object.
					if (object.getLayer().getIndex() == layer){
						return true;
					}
					return false;				
				}				
			});
		}
	}
}
