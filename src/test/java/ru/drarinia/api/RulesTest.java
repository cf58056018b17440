/*
 * Checks rules that need no screen. The XML parsers must skip unknown or nested elements and
 * return empty lists for empty roots. Waypoint lateness, overdue state and short address are
 * derived from UTC time strings. Status enums must fall back on unknown indexes. Each map source
 * must turn an osmdroid tile index into its provider's URL.
 */
package ru.drarinia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.MapTileIndex;
import org.robolectric.RobolectricTestRunner;

import ru.drarinia.api.logistics.LogisticsXmlParser;
import ru.drarinia.api.logistics.WayStatus;
import ru.drarinia.api.logistics.Waypoint;
import ru.drarinia.api.logistics.WaypointStatus;
import ru.drarinia.map.DoubleGisMapSource;
import ru.drarinia.map.GoogleMapSource;
import ru.drarinia.map.YandexMapSource;

/**
 * The rules the client calls rest on: parsing, waypoint timing, status fallbacks and tile URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Encodes the literal as UTF-8 so the Cyrillic text and the &amp; entity reach the parser as
     * document bytes.
     */
    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fixing the zone to UTC makes the text depend only on the instant and not on the machine's
     * default zone, and Locale.US keeps the digits ASCII. The pattern has seconds precision and no
     * zone suffix.
     */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Passes two timestamps one hour apart, the later being `to`, which the tests treat as the end
     * of the waypoint's window. Status, address and close time vary; every other argument is fixed
     * filler.
     */
    private static Waypoint waypoint(int status, String address, long to, String closeTime) {
        return new Waypoint(1, 1, 1, "T", status, 0, 0, address, "", utc(to - 3600000), utc(to), 0, "", closeTime, "");
    }

    @Test
    public void parsersSkipUnknownTagsAndGiveEmptyListsForEmptyRoots() throws Exception {
        // Note sits at the root and Extra inside Company, and each carries its own Id. If either
        // were read rather than skipped whole, there would be a second record or the company id
        // would become 8 instead of 7.
        List<Company> companies = new XmlParser().ParseCompanies(xml("<?xml version=\"1.0\"?><ArrayOfCompany>"
                + "<Note><Id>9</Id></Note><Company><Id>7</Id><Extra><Id>8</Id></Extra><Name>Альфа &amp; Ко</Name></Company>"
                + "</ArrayOfCompany>"));
        assertEquals(1, companies.size());
        assertEquals(7, companies.get(0).getId());
        assertEquals("Альфа & Ко", companies.get(0).getName());

        // A self-closing root and an empty root must both yield an empty list.
        assertTrue(new XmlParser().ParseObjects(xml("<ArrayOfObject/>")).isEmpty());
        assertTrue(new LogisticsXmlParser().ParseWaypoints(xml("<ArrayOfWaypoint></ArrayOfWaypoint>")).isEmpty());
        // Skip has a child element, so skipping it has to consume the nested end tags before
        // ObjectId and Number are read.
        assertEquals("Р-1", new LogisticsXmlParser().ParseWays(xml(
                "<ArrayOfWay><Way><Id>1</Id><Skip><a>1</a></Skip><ObjectId>2</ObjectId><Number>Р-1</Number><Status>0</Status></Way></ArrayOfWay>"))
                .get(0).getNumber());
        // A waypoint with only Number still parses, so every other field is optional.
        assertEquals("Т-1", new LogisticsXmlParser().ParseWaypoints(xml(
                "<ArrayOfWaypoint><Waypoint><Number>Т-1</Number></Waypoint></ArrayOfWaypoint>")).get(0).getNumber());
        // Without an Id element the id keeps the default 0.
        assertEquals(0, new LogisticsXmlParser().ParseWays(xml("<ArrayOfWay><Way><Number>Р-3</Number></Way></ArrayOfWay>")).get(0).getId());
    }

    @Test
    public void waypointLatenessAndAddress() {
        long hour = 3600000L, now = System.currentTimeMillis();
        // The window ended thirty days before now, so every "is it past" check is clearly true
        // whenever the test runs.
        long to = now - 30 * 24 * hour;
        // Closed 25 h 1 min after the window's end, so it is late by 90060000 ms. That is shown as
        // 1 day, 1 hour, 1 minute.
        assertTrue(waypoint(1, "", to, utc(to + 25 * hour + 60000)).isLate());
        assertEquals("1 д. 1 ч. 1 мин.", waypoint(1, "", to, utc(to + 25 * hour + 60000)).getLateTimeString());
        // At 45 minutes late the zero day and hour parts are left out of the string.
        assertEquals("45 мин.", waypoint(1, "", to, utc(to + 45 * 60000)).getLateTimeString());
        // Closing one minute before the window ends is not late.
        assertFalse(waypoint(1, "", to, utc(to - 60000)).isLate());
        assertFalse(waypoint(0, "", to, "").isLate());

        // An Active waypoint whose window has ended is over, while Completed and Cancelled ones
        // never are. A window ending an hour from now is not over yet.
        assertTrue(waypoint(WaypointStatus.Active.index(), "", to, "").timeIsOver());
        assertFalse(waypoint(WaypointStatus.Completed.index(), "", to, "").timeIsOver());
        assertFalse(waypoint(WaypointStatus.Cancelled.index(), "", to, "").timeIsOver());
        assertFalse(waypoint(WaypointStatus.Active.index(), "", now + hour, "").timeIsOver());
        // With empty window times the waypoint is neither late nor over, and the lateness string
        // falls back to zero minutes rather than failing.
        Waypoint noWindowEnd = new Waypoint(1, 1, 1, "T", 0, 0, 0, "", "", "", "", 0, "", utc(to), "");
        assertFalse(noWindowEnd.isLate() || noWindowEnd.timeIsOver());
        assertEquals("0 мин.", noWindowEnd.getLateTimeString());

        // The text before the first comma is dropped and the rest is rejoined with ", ", which
        // gives " Street,  5". With only two parts the first part, "City", comes back.
        assertEquals(" Street,  5", waypoint(0, "City, Street, 5", to, "").getShortAddress());
        assertEquals("City", waypoint(0, "City, Street", to, "").getShortAddress());
    }

    @Test
    public void statusesFallBackForUnknownIndexes() {
        // Index 4 maps to NoSattelites, while the out-of-range index 9 falls back to Offline.
        assertEquals(ObjectState.NoSattelites, ObjectState.getStateFromIndex(4));
        assertEquals(ObjectState.Offline, ObjectState.getStateFromIndex(9));
        assertEquals(WayStatus.Cancelled, WayStatus.getStatusFromIndex(2));
        // For WayStatus, -1 falls back to Active. For WaypointStatus, index 5 falls back to
        // Active, with that status's name and the colour white.
        assertEquals(WayStatus.Active, WayStatus.getStatusFromIndex(-1));
        assertEquals(WaypointStatus.Active, WaypointStatus.getStatusFromIndex(5));
        assertEquals("Завершено", WaypointStatus.getStatusNameFromIndex(1));
        assertEquals("Активно", WaypointStatus.getStatusNameFromIndex(5));
        assertEquals(Color.RED, WaypointStatus.getStatusColorFromIndex(2));
        assertEquals(Color.WHITE, WaypointStatus.getStatusColorFromIndex(5));
    }

    @Test
    public void eachMapSourceBuildsItsProvidersTileUrl() {
        // Zoom 3, x 5, y 0. Each source must place these three numbers in its own query layout.
        long tile = MapTileIndex.getTileIndex(3, 5, 0);
        assertEquals("http://vec02.maps.yandex.net/tiles?l=map&v=2.48.0&x=5&y=0&z=3&lang=ru_RU",
                new YandexMapSource().getTileURLString(tile));
        assertEquals("http://tile1.maps.2gis.com/tiles?x=5&y=0&z=3&v=6", new DoubleGisMapSource().getTileURLString(tile));
        assertEquals("http://mt1.google.com/vt/lyrs=m&hl=ru&x=5&y=0&z=3&s=Galileo", new GoogleMapSource().getTileURLString(tile));
    }
}
