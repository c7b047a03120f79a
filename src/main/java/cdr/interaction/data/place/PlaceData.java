/*
 * Wraps another insert with an object of any type; position and pick requests go unchanged to the
 * wrapped insert, so a place acts as its point or ray does.
 */
package cdr.interaction.data.place;

import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point3D;
import cdr.interaction.data.insert.InsertData;
import cdr.interaction.data.pick.PickData;

/**
 * Insert data that also carries the object being moved to the insert position.
 */
public class PlaceData<T> implements InsertData {
	private final InsertData insertData;
	private final T object;

	public PlaceData(InsertData insertData, T object) {
		this.insertData = insertData;
		this.object = object;
	}

	public T getObject() {
		return object;
	}

	@Override
	public Point3D getInsertPosition(Plane3D plane, Point3D result) {
		// A ray insert parallel to the plane yields null here too.
		return insertData.getInsertPosition(plane, result);
	}

	@Override
	public PickData getNewPickData() {
		return insertData.getNewPickData();
	}
}
