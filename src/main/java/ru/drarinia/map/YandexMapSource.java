/*
 * Supplies osmdroid with Yandex map tiles for zooms 1 to 19, spreading requests over four numbered
 * hosts.
 */
package ru.drarinia.map;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public final class YandexMapSource extends OnlineTileSourceBase {
	private static String UrlServer = "vec";
	private static String UrlFormat = "http://%s0%d.maps.yandex.net/tiles?l=map&v=2.48.0&x=%d&y=%d&z=%d&lang=ru_RU";
	private static String Version = "2.48.0";

	public YandexMapSource() {
		super("YandexMap", 1, 19, 256, ".png", new String[] { "http://maps.yandex.ru/" });
	}

	@Override
	public String getTileURLString(long pMapTileIndex) {
		// GetServerNum plus one picks vec01 to vec04: x=5, y=3 gives (6+5)%4=3, so vec04; Version
		// has no placeholder left in UrlFormat and String.format ignores it.
		return String.format(UrlFormat, UrlServer, GetServerNum(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex), 4)+
				1, MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex),
				MapTileIndex.getZoom(pMapTileIndex), Version);
	}

	public static int GetServerNum(int x, int y, int serverCount) {
		return (y * 2 + x) % serverCount;
	}
}
