/*
 * Holds the stack of layers of a spatial model, a visibility flag per layer and the links drawn
 * between locations on them. Picking methods walk the layers in list order, optionally skipping
 * hidden ones, and either let each layer write into shared PickData or return the first location
 * found. Free locations are stored in their layer and reached through it, while links are kept
 * here and mirrored onto MeshLocation flags. setLayers rebuilds the layers from a creator, then
 * re-places the old free locations and links by their 3D points.
 */
package cdr.spatialAnalysis.model.permeabilityModel;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.interaction.data.insert.InsertData;
import cdr.interaction.data.insert.PointInsertData;
import cdr.interaction.data.pick.PickData;
import cdr.mesh.datastructure.Mesh3D;
import cdr.spacepartition.boundingObjects.BoundingBox3D;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreator;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorMeshes3D;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorPolygons3D;
import cdr.spatialAnalysis.model.permeabilityModel.layer.MeshLocation;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.PermeabilityLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PermeabilityModel {
	/**
	 * Copy-on-write, so loops over the layers see a snapshot and are not disturbed if the list is
	 * replaced meanwhile.
	 */
	private final List<PermeabilityLayer> layers = new CopyOnWriteArrayList<>();
	/**
	 * Runs parallel to layers: entry i is the flag for layer i, and isVisible(layer) looks it up
	 * by layer.getIndex(), so indices must match list positions.
	 */
	private final List<Boolean> visibleLayer = new ArrayList<>();
	private final Collection<PermeabilityLink> links = new ArrayList<>();

	//
	// Queries
	//

	public int getLayers() {
		return layers.size();
	}

	public PermeabilityLayer getLayer(int layer) {
		return layers.get(layer);
	}

	public Iterable<PermeabilityLayer> iterableLayers() {
		return Collections.unmodifiableCollection(layers);
	}

	public Iterable<PermeabilityLink> iterableLinks() {
		return Collections.unmodifiableCollection(links);
	}

	/**
	 * Fills the given list or a new one with layers at the plane's height within 0.001; for a
	 * plane at z = 3.0, a layer at 3.0005 is included and one at 3.002 is not.
	 */
	public List<PermeabilityLayer> getPermeabilityLayerList(Plane3D plane, List<PermeabilityLayer> list) {
		if (list == null)
			list = new ArrayList<PermeabilityLayer>();
		final float z = plane.pointInPlane().z();
		// layers whose plane lies at the same height as the given plane
		for (PermeabilityLayer layer : iterableLayers()) {
			if (Math.abs(layer.getPlane().pointInPlane().z() - z) < 0.001F)
				list.add(layer);
		}
		return list;
	}

	private static class PermeabilityLayerLink implements PermeabilityLink {
		private final PermeabilityLocation end;
		private final PermeabilityLocation start;

		public PermeabilityLayerLink(PermeabilityLocation start, PermeabilityLocation end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public PermeabilityLocation getStart() {
			return start;
		}

		@Override
		public PermeabilityLocation getEnd() {
			return end;
		}
	}

	/**
	 * No duplicate check: linking the same pair twice stores two links.
	 */
	public PermeabilityLink createLink(PermeabilityLocation start, PermeabilityLocation end) {
		final PermeabilityLink link = new PermeabilityLayerLink(start, end);
		links.add(link);
		if (start instanceof MeshLocation)
			((MeshLocation) start).setHasPermeabilityLinks(true);
		if (end instanceof MeshLocation)
			((MeshLocation) end).setHasPermeabilityLinks(true);
		return link;
	}

	public void removeLink(PermeabilityLink link) {
		// PermeabilityLayerLink does not override equals, so only this exact link object is
		// removed.
		links.remove(link);
		// A location keeps its flag while another link still uses it.
		final PermeabilityLocation start = link.getStart();
		if (start instanceof MeshLocation)
			((MeshLocation) start).setHasPermeabilityLinks(isLinked(start));
		final PermeabilityLocation end = link.getEnd();
		if (end instanceof MeshLocation)
			((MeshLocation) end).setHasPermeabilityLinks(isLinked(end));
	}

	/**
	 * Compares by identity and scans every link, so the cost grows with the link count.
	 */
	private boolean isLinked(PermeabilityLocation location) {
		for (PermeabilityLink link : links)
			if (link.getStart() == location || link.getEnd() == location)
				return true;
		return false;
	}

	public void pickPermeabilityLayer(PickData pickData, boolean visible) {
		for (PermeabilityLayer layer : layers) {
			if (visible && !isVisible(layer))
				continue;
			layer.pick(pickData);
		}
	}

	/**
	 * Relies on the layers' pick calls leaving the hit layer as the PickData result object; null
	 * if nothing was hit.
	 */
	private PermeabilityLayer pickLayer(PickData pickData, boolean visible) {
		pickPermeabilityLayer(pickData, visible);
		return (PermeabilityLayer) pickData.getResult().getObject();
	}

	public void pickFreePermeabilityLocation(PickData pickData, boolean visible) {
		for (PermeabilityLayer layer : iterableLayers()) {
			if (visible && !isVisible(layer))
				continue;
			layer.pickFreePermeabilityLocation(pickData);
		}
	}

	/**
	 * The first layer in list order that returns a location wins; later layers are not asked.
	 */
	public PermeabilityLocation pickPermeabilityLocation(Point point, boolean visible) {
		PermeabilityLocation location = null;
		for (PermeabilityLayer layer : iterableLayers()) {
			if (visible && !isVisible(layer))
				continue;
			location = layer.pickPermeabilityLocation(point);
			if (location != null)
				break;
		}
		return location;
	}

	public FreePermeabilityLocation findFreePermeabilityLocation(PickData pickData, boolean onlyVisible) {
		pickFreePermeabilityLocation(pickData, onlyVisible);
		return (FreePermeabilityLocation) pickData.getResult().getObject();
	}

	public FreePermeabilityLocation addFreeLocation(PermeabilityLayer layer, InsertData addData) {
		return layer.addFreeLocation(addData);
	}

	/**
	 * Returns null without inserting when the pick misses every layer that is considered.
	 */
	public FreePermeabilityLocation addFreeLocation(InsertData addData, boolean onlyVisible) {
		PermeabilityLayer layer = pickLayer(addData.getNewPickData(), onlyVisible);
		final FreePermeabilityLocation result;
		if (layer == null)
			result = null;
		else
			result = addFreeLocation(layer, addData);
		return result;
	}

	public boolean isVisible(PermeabilityLayer layer) {
		return isVisible(layer.getIndex());
	}

	public boolean isVisible(int layer) {
		// Throws IndexOutOfBoundsException for an index with no flag, for example after clear.
		return visibleLayer.get(layer);
	}

	public void setVisible(int layer, boolean active) {
		visibleLayer.set(layer, active);
	}

	public void removeFreeLocation(FreePermeabilityLocation location) {
		location.getLayer().removeFreeLocation(location);
	}

	public void clearFreeLocations() {
		for (PermeabilityLayer layer : layers)
			layer.clearFreeLocations();
	}

	public void setMeshLayers(List<Mesh3D> meshes) {
		setLayers(new PermeabilityLayerCreatorMeshes3D(meshes));
	}

	public void setPolygonLayers(List<Polygon3DWithHoles> polygons) {
		setLayers(new PermeabilityLayerCreatorPolygons3D(polygons));
	}

	/**
	 * Free locations and links are copied before clear() empties the layers and links, then
	 * re-placed by their 3D points on the new layers. A free location whose point hits no new
	 * layer is dropped, and so is a link whose start or end point cannot be picked. Visibility is
	 * ignored during re-placement, and every new layer starts visible.
	 */
	public void setLayers(PermeabilityLayerCreator layerCreator) {
		final Collection<FreePermeabilityLocation> oldLocations = getFreeLocations(null);
		final Collection<PermeabilityLink> oldLinks = new ArrayList<>(links);
		clear();
		for (int i = 0; i < layerCreator.getLayers(); i++) {
			layers.add(layerCreator.createLayer(i));
			visibleLayer.add(true);
		}
		// re-insert previous free locations and links onto the new layers
		for (FreePermeabilityLocation location : oldLocations) {
			addFreeLocation(new PointInsertData(location.getPoint3D(null)), false);
		}
		for (PermeabilityLink link : oldLinks) {
			final PermeabilityLocation start = pickPermeabilityLocation(link.getStart().getPoint3D(null), false);
			if (start != null) {
				final PermeabilityLocation end = pickPermeabilityLocation(link.getEnd().getPoint3D(null), false);
				if (end != null)
					createLink(start, end);
			}
		}
	}

	/**
	 * Appends to the given collection, or to a new list when it is null, in layer order.
	 */
	public Collection<FreePermeabilityLocation> getFreeLocations(Collection<FreePermeabilityLocation> result) {
		if (result == null)
			result = new ArrayList<FreePermeabilityLocation>();
		for (PermeabilityLayer layer : layers)
			layer.getFreeLocations(result);
		return result;
	}

	/**
	 * Starts from an empty box, so with no layers the empty box itself is returned.
	 */
	public BoundingBox3D getBoundingBox3D() {
		BoundingBox3D box = new BoundingBox3D();
		for (PermeabilityLayer layer : layers)
			box.union(layer.getBoundingBox3D());
		return box;
	}

	/**
	 * Empties all three lists together so that visibleLayer stays aligned with layers.
	 */
	public void clear() {
		layers.clear();
		links.clear();
		visibleLayer.clear();
	}
}
