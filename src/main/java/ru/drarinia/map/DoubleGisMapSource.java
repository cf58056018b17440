/*
 * Builds tile URLs for a 2GIS tile server for osmdroid, covering zooms 1 to 18 with 256-pixel PNG
 * tiles.
 */
package ru.drarinia.map;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public final class DoubleGisMapSource extends OnlineTileSourceBase {
    private static String UrlServer= "tile";
	private static String UrlFormat = "http://%s%d.maps.2gis.com/tiles?x=%d&y=%d&z=%d&v=%s";
	private static String Version="6";

	public DoubleGisMapSource() {
		super("DoubleGis", 1, 18, 256, ".png", new String[] { "http://maps.2gis.ru/" });
	}

	@Override
	public String getTileURLString(long pMapTileIndex) {
		// The host number is always 1, so every request goes to tile1; the Version argument fills
		// the final v= parameter.
		return String.format(UrlFormat, UrlServer, 1, MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex),
                MapTileIndex.getZoom(pMapTileIndex), Version);
	}

    public static int GetServerNum(int x, int y, int serverCount) {
        return (y * 2 + x) % serverCount;
    }
}
