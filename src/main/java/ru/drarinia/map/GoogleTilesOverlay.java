package ru.drarinia.map;

import android.content.Context;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * The tiles layer drawn with the tiles of GoogleMapSource, which the caller sets on the provider.
 */
public class GoogleTilesOverlay extends TilesOverlay {

	public GoogleTilesOverlay(MapTileProviderBase tileProvider, Context context) {
		super(tileProvider, context);
	}
}
