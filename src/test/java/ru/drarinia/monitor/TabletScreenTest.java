/*
 * Checks MonitoringExActivity in an xlarge landscape configuration, where login opens this one
 * screen instead of the company and vehicle lists. A company spinner, the vehicle list and the
 * first map overlay, an ObjectsOverlay, share one selection. The refresh image and a periodic
 * timer both reload positions and move the markers. Each test logs in through the login screen
 * with remember off, then waits until one marker exists per list row and the update label is
 * hidden.
 */
package ru.drarinia.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.drarinia.monitor.Screens.next;
import static ru.drarinia.monitor.Screens.until;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import ru.drarinia.StandIn;
import ru.drarinia.map.YandexTilesOverlay;
import server.MonitorServer;

/**
 * The tablet's screen of all a company's vehicles, opened from login as on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-mdpi")
public class TabletScreenTest {
    /**
     * Set by logIn and read by the helpers, so every test has to call logIn before using them.
     */
    private MonitorServer server;
    private MonitoringExActivity screen;
    private ListView list;
    private MapView map;

    @Before
    public void openFromLogin() throws Exception {
        server = StandIn.server();
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit().clear().commit();
        // The Settings singleton outlives tests. Clearing its vehicles and selection forces the
        // screen to fetch its own data from the server.
        Settings.getInstance().setObjects(null);
        Settings.getInstance().setSelectedObject(null);
    }

    private void logIn() throws Exception {
        LoginActivity login = Screens.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtUserName)).setText("anna");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("secret");
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(false);
        login.findViewById(R.id.btnLogin).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // In this configuration login goes directly to MonitoringExActivity.
        screen = next(login, MonitoringExActivity.class);
        list = (ListView) screen.findViewById(R.id.lstObjects);
        map = (MapView) screen.findViewById(R.id.mapview);
        // Ready means the first load has finished: the list exists, there is one marker per row
        // and the label is hidden again.
        until(() -> list.getAdapter() != null && markers().size() == list.getAdapter().getCount()
                && label().getVisibility() == View.INVISIBLE);
    }

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    private ObjectsOverlay<?> overlay() {
        return (ObjectsOverlay<?>) map.getOverlays().get(0);
    }

    /**
     * Builds a new list from the overlay each time, so it always reflects the markers currently
     * shown.
     */
    private List<ObjectOverlayItem> markers() {
        List<ObjectOverlayItem> markers = new ArrayList<>();
        for (int i = 0; i < overlay().size(); i++)
            markers.add((ObjectOverlayItem) overlay().getItem(i));
        return markers;
    }

    /**
     * Returns null when no marker belongs to that vehicle id.
     */
    private ObjectOverlayItem marker(int objectId) {
        for (ObjectOverlayItem marker : markers())
            if (marker.getObject().getId() == objectId)
                return marker;
        return null;
    }

    private TextView label() {
        return (TextView) screen.findViewById(R.id.txtUpdateLabel);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromLoginWithTheFirstCompanysVehiclesOnTheListAndTheMap() throws Exception {
        logIn();
        Spinner companies = (Spinner) screen.findViewById(R.id.lstCompanies);
        // The spinner holds all four companies and starts on the first one.
        assertEquals(4, companies.getAdapter().getCount());
        assertEquals("Альфа", companies.getSelectedItem().toString());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Камаз", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.ball_green, shadowOf(((ImageView) row.findViewById(R.id.stateIcon)).getDrawable()).getCreatedFromResId());

        // The map is fitted so that every marker lies inside the visible bounding box.
        BoundingBox shown = map.getBoundingBox();
        for (ObjectOverlayItem marker : markers())
            assertTrue(shown.contains(marker.getPoint()));
        // ShadowCanvas records the drawing calls. Each marker must draw its plate label, and the
        // round-rect count halved must equal the two markers.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        overlay().draw(canvas, map, false);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++)
            labels.add(drawn.getDrawnTextEvent(i).text);
        assertTrue(labels.contains("A111") && labels.contains("B222"));
        assertEquals(2, drawn.getRoundRectPaintHistoryCount() / 2);
    }

    @Test
    public void anotherCompanyReplacesTheVehicles() throws Exception {
        logIn();
        ((Spinner) screen.findViewById(R.id.lstCompanies)).setSelection(1);
        until(() -> list.getAdapter().getCount() == 1 && markers().size() == 1);
        assertEquals("Форд", list.getAdapter().getItem(0) instanceof ru.drarinia.api.Object
                ? ((ru.drarinia.api.Object) list.getAdapter().getItem(0)).getName() : null);
        assertEquals(21, markers().get(0).getObject().getId());
    }

    @Test
    public void aTapOnTheListOrOnAMarkerShowsTheVehicleAndHighlightsIt() throws Exception {
        logIn();
        // Tapping a row fills the info table and gives that row the R.color.selected background.
        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info_table).getVisibility());
        assertEquals("Камаз (А111АА)", text(R.id.txtObjectName));
        assertEquals("Красноярск, Мира, 1", text(R.id.txtAddress));
        assertEquals("60 км/ч", text(R.id.txtSpeed));
        assertEquals("Восток", text(R.id.txtDirection));
        assertEquals("12 шт.", text(R.id.txtSattelites));
        assertTrue(!text(R.id.txtTime).isEmpty());
        assertEquals(2, ((TableLayout) screen.findViewById(R.id.infoTableSensors)).getChildCount());
        int selected = screen.getResources().getColor(R.color.selected);
        assertEquals(selected, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());

        // The tap is placed 5 pixels above the pixel position of vehicle 12's point. It must still
        // select that vehicle and move the list highlight to row 1.
        Point at = map.getProjection().toPixels(marker(12).getPoint(), null);
        long now = SystemClock.uptimeMillis();
        overlay().onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 5, 0), map);
        assertEquals("Газель (В222ВВ)", text(R.id.txtObjectName));
        assertEquals(selected, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
    }

    @Test
    public void refreshAndTheTimerMoveTheMarkersAndAFailureShowsUpdateError() throws Exception {
        // A one-unit update period is written before login so the timer fires during the test.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit().putInt("UpdatePeriod", 1).commit();
        logIn();
        shadowOf(list).performItemClick(0);
        // Only vehicle 11's coordinates change in the new data, and the refresh image moves its
        // marker to the new latitude.
        server.load(StandIn.data().replace("|56.01|92.85|", "|56.03|92.87|"));
        screen.findViewById(R.id.imgRefresh).performClick();
        until(() -> Math.abs(marker(11).getPoint().getLatitude() - 56.03) < 1e-6);

        // There is no click here, so only the timer can move vehicle 12's marker.
        server.load(StandIn.data().replace("|56.05|92.95|", "|56.07|92.97|"));
        until(() -> Math.abs(marker(12).getPoint().getLatitude() - 56.07) < 1e-6);

        Settings.getInstance().setApiKey("expired");
        screen.findViewById(R.id.imgRefresh).performClick();
        until(() -> screen.getString(R.string.updateError).equals(label().getText().toString()));
        assertEquals(View.VISIBLE, label().getVisibility());

        // Closed, the screen refreshes no more: a tick queued before the close runs, then none.
        Screens.closeAll();
        // The first close and idle let a tick that was already queued run. The second close waits
        // for any task that tick started. After that the label must stay the same across more than
        // one period.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.closeAll();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = label().getText().toString();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, label().getText().toString());
    }

    @Test
    public void settingsImageOpensSettingsAndTheMapTakesTheChosenTiles() throws Exception {
        logIn();
        screen.findViewById(R.id.imgSettings).performClick();
        SettingsActivity settings = next(screen, SettingsActivity.class);
        RadioGroup types = (RadioGroup) settings.findViewById(R.id.rgMapType);
        // Choosing map type 1 and saving, then returning, must switch the map to Yandex tiles with
        // no tile writer.
        types.check(types.getChildAt(1).getId());
        settings.findViewById(R.id.btnSave).performClick();

        Screens.comeBack(screen);
        assertTrue(map.getOverlayManager().getTilesOverlay() instanceof YandexTilesOverlay);
        assertNull(map.getTileProvider().getTileWriter());
    }
}
