package ru.drarinia.map;

import android.content.Context;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * The tiles layer drawn with the tiles of YandexMapSource, which the caller sets on the provider.
 */
public class YandexTilesOverlay extends TilesOverlay {

	public YandexTilesOverlay(MapTileProviderBase tileProvider, Context context) {
		super(tileProvider, context);
	}
}
