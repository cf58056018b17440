/*
 * Drives the phone activities under Robolectric the way a user would, by typing, clicking buttons,
 * menu items and list rows, against a MonitorServer from StandIn. It then checks what the screens
 * show and what Settings and SharedPreferences keep. Network work runs off the main thread, so
 * tests poll with Screens.until, which idles the main looper between checks. Screens.next opens
 * whichever activity the previous one started. Every test begins with cleared preferences loaded
 * into the Settings singleton. It ends with Screens.closeAll, so no open screen or late background
 * result carries into the next test.
 */
package ru.drarinia.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.drarinia.monitor.Screens.next;
import static ru.drarinia.monitor.Screens.signIn;
import static ru.drarinia.monitor.Screens.until;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.drarinia.StandIn;
import ru.drarinia.api.MonitoringApiClient;
import ru.drarinia.map.YandexMapSource;
import ru.drarinia.map.YandexTilesOverlay;
import ru.drarinia.monitor.views.HistoryActivity;
import server.MonitorServer;

/**
 * The phone's screens, driven as a user drives them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    /**
     * Kept so a test can read the crash reports the server has received.
     */
    private MonitorServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Settings is a singleton that outlives a test. It is reloaded from the cleared
        // preferences so remembered names, passwords or periods from an earlier test do not leak
        // in.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit().clear().commit();
        Settings.getInstance().LoadSettings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Asks the adapter for a new row view with no convertView, so the row reflects the adapter's
     * current data even if the list was never laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns right after the click without waiting. Callers poll for the started activity or an
     * alert, because login finishes in the background.
     */
    private static LoginActivity logIn(String user, String password, boolean remember) {
        LoginActivity login = Screens.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(remember);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginScreenComesUpWithItsFields() {
        LoginActivity login = Screens.open(LoginActivity.class);
        assertTrue(login.findViewById(R.id.txtUserName).isShown());
        assertTrue(login.findViewById(R.id.txtPassword).isShown());
        assertTrue(login.findViewById(R.id.chkRememberMe).isShown());
        assertEquals("Войти", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void logInOpensCompaniesOrObjectsAndRemembersOnlyWhenAsked() throws Exception {
        // With remember checked, a fresh login screen comes up prefilled with both the name and
        // the password.
        LoginActivity login = logIn("anna", "secret", true);
        // A user with several companies is sent to the company list.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, SelectCompanyActivity.class);
        LoginActivity again = Screens.open(LoginActivity.class);
        assertEquals("anna", text(again, R.id.txtUserName));
        assertEquals("secret", text(again, R.id.txtPassword));

        // A user with a single company goes straight to the vehicle list with that company already
        // selected. With remember off, the name is still prefilled but the password field is
        // empty.
        LoginActivity single = logIn("boris", "pass", false);
        until(() -> shadowOf(single).peekNextStartedActivity() != null);
        next(single, SelectObjectActivity.class);
        assertEquals("Альфа", Settings.getInstance().getSelectedCompany().getName());
        LoginActivity third = Screens.open(LoginActivity.class);
        assertEquals("boris", text(third, R.id.txtUserName));
        assertEquals("", text(third, R.id.txtPassword));

        // A wrong password shows the server's own message. For the last user the login reports the
        // noConnection text instead.
        logIn("anna", "wrong", false);
        until(() -> "Неверное имя пользователя или пароль".equals(Screens.alert()));
        LoginActivity failed = logIn("vera", "pw", false);
        until(() -> failed.getString(R.string.noConnection).equals(Screens.alert()));
    }

    @Test
    public void companyListSelectsReloadsAndReportsNoConnection() throws Exception {
        signIn("anna", "secret", 1);
        // The list is cut to one company so the refresh below proves that a reload brings back all
        // four.
        Settings.getInstance().setCompanies(Settings.getInstance().getCompanies().subList(0, 1));
        SelectCompanyActivity screen = Screens.open(SelectCompanyActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lstCompanies);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(screen).clickMenuItem(R.id.refresh);
        until(() -> list.getAdapter().getCount() == 4);
        assertEquals("Бета", text(row(list, 1), R.id.title));
        // Tapping row 1 selects company id 2 and opens the vehicle list.
        shadowOf(list).performItemClick(1);
        next(screen, SelectObjectActivity.class);
        assertEquals(2, Settings.getInstance().getSelectedCompany().getId());

        // A refresh with the "expired" key fails and is reported with the noConnection alert.
        Settings.getInstance().setApiKey("expired");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        until(() -> screen.getString(R.string.noConnection).equals(Screens.alert()));

        // A refresh that fails after the user has left shows nothing.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The screen is closed before the refresh's result is handled. closeAll waits for the
        // task, and idling runs whatever it posted, which must not raise an alert.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        Screens.closeAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screens.alert());
    }

    @Test
    public void vehicleListShowsStatesOpensMonitoringAndReportsFailures() throws Exception {
        signIn("anna", "secret", 1);
        SelectObjectActivity screen = Screens.open(SelectObjectActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lstObjects);
        // The adapter is set only once the background load finishes, so its presence marks the
        // data as loaded.
        until(() -> list.getAdapter() != null);
        assertEquals("Камаз", text(row(list, 0), R.id.title));
        assertEquals("Самосвал", text(row(list, 0), R.id.tvDescription));
        // The state icon is checked by the drawable resource it was created from: green for the
        // first vehicle, red for the second.
        assertEquals(R.drawable.ball_green, shadowOf(((ImageView) row(list, 0).findViewById(R.id.stateIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("В222ВВ", text(row(list, 1), R.id.tvDescription));
        assertEquals(R.drawable.ball_red, shadowOf(((ImageView) row(list, 1).findViewById(R.id.stateIcon)).getDrawable()).getCreatedFromResId());
        shadowOf(list).performItemClick(1);
        // Tapping a vehicle opens monitoring and stores it, id 12, as the selected object.
        assertEquals(MonitoringActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(12, Settings.getInstance().getSelectedObject().getId());
        // Row 1 now has no snapshot. Row 0's view is passed as convertView to show that the
        // adapter clears the old description instead of leaving it.
        Settings.getInstance().setLastSnapshotList(Settings.getInstance().getLastSnapshotList().subList(0, 1));
        assertEquals("", text(list.getAdapter().getView(1, row(list, 0), list), R.id.tvDescription));

        // Company 5 has no vehicles, which is reported with the noObjects alert.
        signIn("anna", "secret", 5);
        SelectObjectActivity empty = Screens.open(SelectObjectActivity.class);
        until(() -> empty.getString(R.string.noObjects).equals(Screens.alert()));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A failed refresh shows the generic error alert, and the failure also reaches the server
        // as a crash report.
        Settings.getInstance().setApiKey("expired");
        shadowOf(empty).clickMenuItem(R.id.refresh);
        until(() -> empty.getString(R.string.error).equals(Screens.alert()) && !server.crashReports().isEmpty());
    }

    @Test
    public void monitoringShowsTheVehicleSwitchesInTheDrawerAndKeepsTheZoom() throws Exception {
        signIn("anna", "secret", 1);
        // The period of 5 set here is found stored as 15 in the preferences once the screen has
        // opened.
        Settings.getInstance().setUpdatePeriod(5);
        MonitoringActivity screen = Screens.open(MonitoringActivity.class);
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // The toolbar title is the name followed by the plate in parentheses, and it appears only
        // after the first data arrives.
        until(() -> "Камаз (А111АА)".equals(String.valueOf(toolbar.getTitle())));
        assertEquals("Красноярск, Мира, 1", text(screen, R.id.txtAddress));
        assertEquals("60 км/ч", text(screen, R.id.txtSpeed));
        assertEquals("Восток", text(screen, R.id.txtDirection));
        assertEquals("12 шт.", text(screen, R.id.txtSattelites));
        assertFalse(text(screen, R.id.txtTime).isEmpty());
        TableLayout sensors = (TableLayout) screen.findViewById(R.id.infoTableSensors);
        assertEquals(2, sensors.getChildCount());
        assertEquals("Топливо", ((TextView) ((TableRow) sensors.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(15, RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).getInt("UpdatePeriod", 0));

        MapView map = (MapView) screen.findViewById(R.id.mapview);
        // The vehicle marker overlay is the map's first overlay. The map is centred on the
        // marker's latitude, checked to a looser tolerance.
        ItemizedIconOverlay<?> marker = (ItemizedIconOverlay<?>) map.getOverlays().get(0);
        assertEquals(56.01, marker.getItem(0).getPoint().getLatitude(), 1e-6);
        assertEquals(56.01, map.getMapCenter().getLatitude(), 1e-3);
        assertNotNull(marker.getItem(0).getMarker(0));

        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        assertEquals("Газель", text(row(drawer, 1), R.id.title));
        // Choosing another vehicle in the drawer reloads the screen for it.
        shadowOf(drawer).performItemClick(1);
        until(() -> "Газель (В222ВВ)".equals(String.valueOf(toolbar.getTitle())));
        assertEquals("Север", text(screen, R.id.txtDirection));

        // Changing the zoom is saved at once as the int preference LastZoom.
        map.getController().setZoom(12.0);
        assertEquals(12, RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).getInt("LastZoom", 0));
    }

    @Test
    public void refreshShowsFinancialBlockOrUpdateError() throws Exception {
        signIn("anna", "secret", 1);
        MonitoringActivity screen = Screens.open(MonitoringActivity.class);
        TextView label = (TextView) screen.findViewById(R.id.txtUpdateLabel);
        // The update label is hidden after a successful refresh.
        until(() -> label.getVisibility() == View.INVISIBLE);

        // With company 3's vehicles loaded, a refresh shows the financial block text in the label
        // instead of hiding it.
        Settings.getInstance().setObjects(MonitoringApiClient.getObjects(Settings.getInstance().getApiKey(), 3));
        shadowOf(screen).clickMenuItem(R.id.refresh);
        until(() -> "Финансовая блокировка".equals(label.getText().toString()));

        // A failed refresh shows the updateError text and makes the label visible.
        Settings.getInstance().setApiKey("expired");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        until(() -> screen.getString(R.string.updateError).equals(label.getText().toString()));
        assertEquals(View.VISIBLE, label.getVisibility());
    }

    @Test
    public void tyreButtonOpensPressuresWithTheBadOnesInRed() throws Exception {
        signIn("anna", "secret", 1);
        MonitoringActivity screen = Screens.open(MonitoringActivity.class);
        FloatingActionButton tyres = (FloatingActionButton) screen.findViewById(R.id.fabTire);
        // The tyre button becomes visible only once the vehicle's data has loaded.
        until(() -> tyres.getVisibility() == View.VISIBLE);
        tyres.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Давление в шинах", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        // Pressure is shown with one decimal place, followed by the temperature in ℃.
        assertEquals("8.2 Атм (31 ℃)", text(dialog.getWindow().getDecorView(), R.id.tvTire1));
        assertEquals("6.4 Атм (29 ℃)", text(dialog.getWindow().getDecorView(), R.id.tvTire4));
        // Tyres 4 and 9 are red, and tyre 1 is not.
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.tvTire4)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.tvTire9)).getCurrentTextColor());
        assertFalse(Color.RED == ((TextView) dialog.findViewById(R.id.tvTire1)).getCurrentTextColor());

        // A tap while the next vehicle's refresh has its answer but has not shown it yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer tap starts a refresh. backgroundDone waits until its answer has been posted
        // to the looper, which is not idled, so the tap on the tyre button lands before that
        // answer is shown. After that the button must end up hidden.
        shadowOf((ListView) screen.findViewById(R.id.left_drawer)).performItemClick(1);
        Screens.backgroundDone();
        tyres.performClick();
        until(() -> tyres.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void settingsKeepMapTypeAndPeriodAndTheMapFollows() throws Exception {
        signIn("anna", "secret", 1);
        // The saved map type 2 and period 30 must appear as the checked radio button and the
        // period text.
        Settings.getInstance().setMapType(2);
        Settings.getInstance().setUpdatePeriod(30);
        MonitoringActivity monitoring = Screens.open(MonitoringActivity.class);
        shadowOf(monitoring).clickMenuItem(R.id.preferences);
        SettingsActivity settings = next(monitoring, SettingsActivity.class);
        RadioGroup types = (RadioGroup) settings.findViewById(R.id.rgMapType);
        assertEquals(types.getChildAt(2).getId(), types.getCheckedRadioButtonId());
        assertEquals("30", text(settings, R.id.txtUpdatePeriod));

        types.check(types.getChildAt(1).getId());
        ((EditText) settings.findViewById(R.id.txtUpdatePeriod)).setText("полминуты");
        settings.findViewById(R.id.btnSave).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(1, Settings.getInstance().getMapType());
        assertEquals(30, Settings.getInstance().getUpdatePeriod());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1, app.getSharedPreferences(Settings.PREFS_NAME, 0).getInt("MapType", 0));

        // Returning to monitoring runs pause and resume, after which the map uses the Yandex tiles
        // overlay for type 1.
        Screens.comeBack(monitoring);
        TilesOverlay tiles = ((MapView) monitoring.findViewById(R.id.mapview)).getOverlayManager().getTilesOverlay();
        assertTrue(tiles instanceof YandexTilesOverlay);
        assertTrue(((YandexMapSource) monitoring.tileProviderYandex.getTileSource()).getTileURLString(MapTileIndex.getTileIndex(3, 5, 0))
                .startsWith("http://vec02.maps.yandex.net/"));
    }

    @Test
    public void historyMenuOpensTheVehiclesHistory() throws Exception {
        signIn("anna", "secret", 1);
        MonitoringActivity screen = Screens.open(MonitoringActivity.class);
        shadowOf(screen).clickMenuItem(R.id.history);
        // The history intent carries the selected vehicle's id and its toolbar-style name.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("ObjectId", 0));
        assertEquals("Камаз (А111АА)", intent.getStringExtra("ObjectName"));
    }
}
