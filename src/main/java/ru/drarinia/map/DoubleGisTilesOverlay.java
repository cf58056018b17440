package ru.drarinia.map;

import android.content.Context;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * The tiles layer drawn with the tiles of DoubleGisMapSource, which the caller sets on the provider.
 */
public class DoubleGisTilesOverlay extends TilesOverlay {

	public DoubleGisTilesOverlay(MapTileProviderBase tileProvider, Context context) {
		super(tileProvider, context);
	}
}
