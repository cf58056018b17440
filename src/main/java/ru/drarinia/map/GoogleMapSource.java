/*
 * Supplies osmdroid with Google road-map tiles labelled in Russian for zooms 1 to 23, as 256-pixel
 * PNG tiles.
 */
package ru.drarinia.map;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public final class GoogleMapSource extends OnlineTileSourceBase {
    private static String UrlServer= "mt";
	private static String UrlFormat = "http://%s%d.google.com/vt/lyrs=m&hl=ru&x=%d&y=%d&z=%d&s=Galileo";
	public GoogleMapSource() {
		// The base URLs given to the superclass carry %s placeholders, but getTileURLString builds
		// its own address from UrlFormat instead.
		super("GoogleMap", 1, 23, 256, ".png",
				new String[] {
				"http://mt0.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s",
				"http://mt1.google.com/vt/lyrs=m295000000&hl=ru&x=%s&y=%s&z=%s",
				"http://mt2.google.com/vt/lyrs=m295000000&hl=ru&x=%s&y=%s&z=%s",
				"http://mt3.google.com/vt/lyrs=m295000000&hl=ru&x=%s&y=%s&z=%s"});
	}

	@Override
	public String getTileURLString(long pMapTileIndex) {
		// The host number is fixed at 1, giving mt1; for example x=5, y=3, z=4 yields
		// ...&x=5&y=3&z=4&s=Galileo.
		return String.format(UrlFormat,UrlServer, 1,
		MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex), MapTileIndex.getZoom(pMapTileIndex));
	}

	public static int GetServerNum(int x, int y, int serverCount) {
		return (y * 2 + x) % serverCount;
	}
}
