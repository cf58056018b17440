/*
 * An osmdroid overlay item that carries a monitored object, so a tapped map marker can be traced
 * back to that object.
 */
package ru.drarinia.monitor;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class ObjectOverlayItem extends OverlayItem {

	public ru.drarinia.api.Object getObject() {
		return object;
	}

	private ru.drarinia.api.Object object;
	
	/**
	 * Items built here keep no object, so getObject returns null for them.
	 */
	public ObjectOverlayItem(String aTitle, String aDescription,
			GeoPoint aGeoPoint) {
		super(aTitle, aDescription, aGeoPoint);
	}

	public ObjectOverlayItem(ru.drarinia.api.Object obj, GeoPoint aGeoPoint) {
		// The object's label serves as both title and description.
		super(obj.getLabel(), obj.getLabel(), aGeoPoint);
		object = obj;
	}
}
