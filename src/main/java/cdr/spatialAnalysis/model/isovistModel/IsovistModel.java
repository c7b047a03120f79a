/*
 * Keeps a set of isovist locations in step with a permeability model that holds the geometry
 * layers and free locations. Each IsovistLocation wraps one FreePermeabilityLocation and is added
 * to, moved in and removed from both the model and the location list together. Replacing the
 * geometry rebuilds the layers and then moves every existing location onto the new layers. Each
 * location builds its isovist lazily and drops it whenever its free location changes.
 */
package cdr.spatialAnalysis.model.isovistModel;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.interaction.data.insert.InsertData;
import cdr.interaction.data.insert.PointInsertData;
import cdr.interaction.data.pick.PickData;
import cdr.interaction.data.place.PlaceData;
import cdr.mesh.datastructure.Mesh3D;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.methods.visibility.isovist.Isovist2DBuilder;
import cdr.spatialAnalysis.methods.visibility.isovist.PointIsovist2D;
import cdr.spatialAnalysis.model.isovistModel.locations.IsovistLocation;
import cdr.spatialAnalysis.model.isovistModel.locations.IsovistLocations;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreator;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorMeshes3D;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorPolygons2D;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorPolygons3D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.List;

public class IsovistModel {
	/**
	 * Owns the layers and the free locations; every IsovistLocation here points at one of its free
	 * locations.
	 */
	private final PermeabilityModel model;
	/**
	 * Only this class adds to this list, and only ILocation instances, which is why the casts to
	 * ILocation below hold.
	 */
	private final IsovistLocations isovistLocations;

	public IsovistModel() {
		this.model = new PermeabilityModel();
		this.isovistLocations = new IsovistLocations();
	}
	
	public void setVisible(int layer, boolean visible){
		model.setVisible(layer, visible);
	}
	
	public boolean isVisible(int layer){
		return model.isVisible(layer);
	}
	
	public PermeabilityModel getPermeabilityModel(){
		return model;
	}
	
	public void setGeometryPolygons2D(List<Polygon2DWithHoles> polygons, List<Plane3D> planes){
		setGeometry(new PermeabilityLayerCreatorPolygons2D(polygons, planes));
	}
	
	public void setGeometryPolygons3D(List<Polygon3DWithHoles> polygons){
		setGeometry(new PermeabilityLayerCreatorPolygons3D(polygons));
	}
	
	public void setGeometryMeshes3D(List<Mesh3D> meshes){
		setGeometry(new PermeabilityLayerCreatorMeshes3D(meshes));
	}
	
	/**
	 * Clearing the model drops the old free locations, so each kept location is given a new one. A
	 * free location is first tried at its 3D point on any layer, with onlyVisible false so hidden
	 * layers count too; if none takes it, it goes on layer 0 at its 2D point.
	 */
	private void setGeometry(PermeabilityLayerCreator creator){
		model.clear();
		model.setLayers(creator);
		
		for(IsovistLocation isovistLocation : isovistLocations.getLocationList()){
			Point3D p = isovistLocation.getPoint3D(null);
			FreePermeabilityLocation location = model.addFreeLocation(new PointInsertData(p), false);
			if (location == null){
				location = model.addFreeLocation(model.getLayer(0), new PointInsertData(isovistLocation.getPoint()));
			}
			((ILocation)isovistLocation).setFreeLocation(location);
		}
	}


	
	public IsovistLocation addLocation(PermeabilityLayer layer, InsertData insertData){
		return addLocation(model.addFreeLocation(layer, insertData));
	}
	
	/**
	 * Returns null and records nothing when the model places no free location for the insert data.
	 */
	public IsovistLocation addLocation(InsertData insertData, boolean onlyVisible){
		final FreePermeabilityLocation location = model.addFreeLocation(insertData, onlyVisible);
		if (location != null){
			return addLocation(location);
		}
		return null;
	}
	
	private IsovistLocation addLocation(FreePermeabilityLocation location){
		IsovistLocation isovistLocation = new ILocation(location);
		isovistLocations.addLocation(isovistLocation);
		return isovistLocation;
	}
	
	/**
	 * Removes the location from the list and its free location from the model, so the two stay
	 * matched.
	 */
	public void removeLocation(IsovistLocation location){
		isovistLocations.removeLocation(location);
		model.removeFreeLocation(location.getFreeLocation());
	}
	
	public int getLocationCount(){
		return isovistLocations.getLocationCount();
	}
	
	/**
	 * Counts come from each permeability layer's free locations, not from the isovist list. For
	 * example, layers holding 2, 5 and 3 give 5; with no layers the result is 0.
	 */
	public int getMaximumLocationCount(){
		int max = 0;
		for(int i=0;i<getLayers();i++){
			max = Math.max(max, getLocationCount(i));
		}
		return max;
	}
	
	public BoundingBox3D getBoundingBox(){
		return model.getBoundingBox3D();
	}
	
	public int getLayers(){
		return model.getLayers();
	}
	
	/**
	 * The pick runs on a new PickData from the model's free locations; a hit is then mapped back
	 * to its IsovistLocation and tested against the caller's data at that location's 3D point.
	 */
	public void pickIsovistLocation(PickData data, boolean onlyVisible){
		PickData pickPermeability = data.getNewPickData();
		model.pickFreePermeabilityLocation(pickPermeability, onlyVisible);
		
		final FreePermeabilityLocation picked = (FreePermeabilityLocation) pickPermeability.getResult().getObject();
		if (picked != null){
			IsovistLocation location = isovistLocations.getIsovistLocation(picked);
			data.test(location, location.getPoint3D(null));
		}
	}

	public Iterable<IsovistLocation> iterableIsovistLocations(int layer) {
		return isovistLocations.iterableLocations(layer);			
	}
	
	public int getLocationCount(int layer){
		return this.getPermeabilityLayer(layer).getFreeLocationCount();
	}

	public Iterable<IsovistLocation> iterableIsovistLocations() {
		return getIsovistLocationList();			
	}
	
	public List<IsovistLocation> getIsovistLocationList(){
		return isovistLocations.getLocationList();
	}

	public void clear() {
		isovistLocations.clear();
		model.clear();
	}
	
	public BoundingBox3D getBoundingBox3D(){
		return model.getBoundingBox3D();
	}

	/**
	 * Every free location is removed from the model before the list is cleared, while the list can
	 * still be walked; the layers stay as they are.
	 */
	public void clearIsovistLocations() {
		for(IsovistLocation isovistLocation : isovistLocations.getLocationList()){
			model.removeFreeLocation(isovistLocation.getFreeLocation());
		}	
		isovistLocations.clear();
	}

	/**
	 * The new free location is placed first, on any layer and limited to visible ones when
	 * onlyVisible is set. If none takes it, it goes on the location's current layer. Only then is
	 * the old one removed.
	 */
	public void moveIsovistLocation(PlaceData<IsovistLocation> placeData,
			boolean onlyVisible) {
	
		FreePermeabilityLocation freeLocation = model.addFreeLocation(placeData, onlyVisible);
		IsovistLocation isovistLocation = placeData.getObject();
		if (freeLocation == null){
			PermeabilityLayer layer = isovistLocation.getLayer();				
			freeLocation = model.addFreeLocation(layer, placeData);
		}
		
		replaceFreeLocation(isovistLocation, freeLocation);
	}

	/**
	 * The old free location is removed from the model, then the wrapper is switched to the new
	 * one, which drops its cached isovist.
	 */
	private void replaceFreeLocation(IsovistLocation isovistLocation,
			FreePermeabilityLocation freeLocation) {
		model.removeFreeLocation(isovistLocation.getFreeLocation());
		((ILocation)isovistLocation).setFreeLocation(freeLocation);
	}
	
	public PermeabilityLayer getPermeabilityLayer(int layer){
		return model.getLayer(layer);
	}
	
	public List<PermeabilityLayer> getPermeabilityLayerList(Plane3D plane, List<PermeabilityLayer> result){
		return model.getPermeabilityLayerList(plane, result);
	}
	
	private static class ILocation implements IsovistLocation{
		/**
		 * One builder, made on first use, is shared by every ILocation.
		 */
		private static Isovist2DBuilder builder = null;
		
		private FreePermeabilityLocation location;
		private PointIsovist2D isovist;
		
		public ILocation(FreePermeabilityLocation location) {
			this.location = location;
		}

		@Override
		public FreePermeabilityLocation getFreeLocation() {
			return location;
		}

		@Override
		public PermeabilityLayer getLayer() {
			return location.getLayer();
		}

		@Override
		public PointIsovist2D getIsovist() {
			// The isovist is built once from the current free location and kept until
			// setFreeLocation clears it.
			if (isovist == null){
				if (builder == null){
					builder = new Isovist2DBuilder();
				}
				isovist = builder.buildIsovistInside(location);
			}
			return isovist;
		}

		@Override
		public Point2D getPoint() {
			return location.getPoint();
		}

		@Override
		public Point3D getPoint3D(Point3D result) {
			return location.getPoint3D(result);
		}

		public void setFreeLocation(FreePermeabilityLocation location) {
			this.location = location;
			isovist = null;
		}
		
	}
		
}
