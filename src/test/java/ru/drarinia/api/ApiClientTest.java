/*
 * Runs the monitoring client, the logistics client and the crash-report sender against the local
 * test server under Robolectric. Before each test StandIn.server() starts the server once and
 * reloads its test data. Tests log in first and pass the returned key to later calls; a
 * server-side refusal is checked by the exact message of the exception it raises.
 */
package ru.drarinia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.acra.ErrorReporter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.drarinia.StandIn;
import ru.drarinia.api.logistics.LogisticsApiClient;
import ru.drarinia.api.logistics.Way;
import ru.drarinia.api.logistics.Waypoint;
import ru.drarinia.api.logistics.WaypointStatus;
import server.MonitorServer;

/**
 * The client calls of ru.drarinia.api against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Set before each test from StandIn.server(); tests read its recorded requests and crash
     * reports.
     */
    private MonitorServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.server();
    }

    /**
     * Passes only if call throws an Exception with exactly this message; if call returns, fail
     * raises an AssertionError, which is not an Exception, escapes the catch and fails the test.
     */
    static void assertThrows(String message, Callable<?> call) {
        try {
            call.call();
            fail("no exception");
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void logInGivesAKeyThatLaterCallsAccept() throws Exception {
        String key = MonitoringApiClient.TryLogin("anna", "secret");
        assertEquals(4, MonitoringApiClient.getCompanies(key).size());
        // A wrong password and an unknown key give the same message.
        assertThrows("Неверное имя пользователя или пароль", () -> MonitoringApiClient.TryLogin("anna", "wrong"));
        assertThrows("Неверное имя пользователя или пароль", () -> MonitoringApiClient.CheckDevice("nokey", "1"));
        // The password must not appear in any request the server recorded.
        assertFalse(server.requests().toString().contains("secret"));
    }

    @Test
    public void companiesObjectsLastDataAndTires() throws Exception {
        String key = MonitoringApiClient.TryLogin("anna", "secret");
        assertEquals("Альфа", MonitoringApiClient.getCompanies(key).get(0).toString());

        List<Object> objects = MonitoringApiClient.getObjects(key, 1);
        assertEquals("Камаз (А111АА)", objects.get(0).toString());
        assertEquals("Самосвал", objects.get(0).getDescription());
        List<LastSnapshotInfo> last = MonitoringApiClient.getLastDataInfo(key, objects);
        LastGPS gps = last.get(0).getLastGPS();
        assertEquals(11, gps.getObjectId());
        assertEquals(56.01, gps.getLat(), 1e-9);
        assertEquals(60, gps.getSpeed());
        assertEquals(90, gps.getDirection());
        assertEquals(12, gps.getSattelites());
        assertEquals("Красноярск, Мира, 1", gps.getAddress());
        // The last connection must lie within two minutes, 120000 ms, of now.
        assertTrue(new Date().getTime() - gps.getLastConnectionTime().getTime() < 2 * 60000);
        assertEquals(ObjectState.Move, last.get(0).getState());
        // The reading keeps the server's text with its decimal comma, since LastValueInfo does not
        // parse values.
        assertEquals("182,4", last.get(0).getLastValues().get(0).getValue());
        assertEquals("л", last.get(0).getLastValues().get(0).getUnits());
        assertEquals(ObjectState.Stop, last.get(1).getState());

        List<LastValueInfo> tires = MonitoringApiClient.getTireInfo(key, objects.get(0)).get(0).getLastValues();
        assertEquals(24, tires.size());
        assertEquals("6.4", tires.get(3).getValue());
        // The second object has no tire data, so the call gives an empty list rather than
        // throwing.
        assertTrue(MonitoringApiClient.getTireInfo(key, objects.get(1)).isEmpty());

        List<Object> blocked = MonitoringApiClient.getObjects(key, 3);
        // Company 3's objects are under a financial block, so the last-data call throws.
        assertThrows("Финансовая блокировка", () -> MonitoringApiClient.getLastDataInfo(key, blocked));
    }

    @Test
    public void devicesAndDriverDevicesRegisterOnlyIntoVisibleCompanies() throws Exception {
        String key = MonitoringApiClient.TryLogin("boris", "pass");
        // An unknown device checks false, is registered into company 1, then checks true, while
        // still not counting as a driver device.
        assertFalse(MonitoringApiClient.CheckDevice(key, "490154203237518"));
        MonitoringApiClient.RegisterDevice(key, "490154203237518", 1, "Телефон");
        assertTrue(MonitoringApiClient.CheckDevice(key, "490154203237518"));
        assertFalse(MonitoringApiClient.CheckDriverDevice(key, "490154203237518"));
        // Company 2 is not visible to this user, so registering into it is refused.
        assertThrows("У вас нет доступа для добавления устройств в выбранную компанию",
                () -> { MonitoringApiClient.RegisterDevice(key, "1", 2, "Чужой"); return null; });

        MonitoringApiClient.RegisterDriverDevice(key, "353918057929060", 1, "Водитель");
        assertTrue(MonitoringApiClient.CheckDriverDevice(key, "353918057929060"));
        assertThrows("У вас нет доступа для добавления устройств в выбранную компанию",
                () -> { MonitoringApiClient.RegisterDriverDevice(key, "2", 4, "Чужой"); return null; });
        assertEquals("Иванов", MonitoringApiClient.getDrivers(key, 1).get(0).getName());
    }

    @Test
    public void driverClosesAWaypoint() throws Exception {
        // The driver login takes a third value; a different one is refused like a bad password.
        String key = LogisticsApiClient.TryDriverLogin("ivanov", "1234", "111");
        assertThrows("Неверное имя пользователя или пароль", () -> LogisticsApiClient.TryDriverLogin("ivanov", "1234", "999"));
        assertFalse(server.requests().toString().contains("1234"));

        List<Way> active = LogisticsApiClient.getWays(key);
        assertEquals("Р-1", active.get(0).getNumber());
        assertEquals(1, active.size());
        // Now minus 24 × 3600000 ms, one day back.
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600000L);
        assertEquals("Р-2", LogisticsApiClient.getWays(key, 1).get(0).getNumber());
        assertTrue(LogisticsApiClient.getWays(key, 1, yesterday).isEmpty());
        assertEquals(2, LogisticsApiClient.getWaypoints(key).size());

        // One minute back, so the waypoint closed just after must show a later close time and be
        // the only change since.
        Date before = new Date(System.currentTimeMillis() - 60000);
        LogisticsApiClient.ChangeWaypointStatus(key, 101, WaypointStatus.Completed, 56.0, 92.0, "Смирнов", 1500, true);
        List<Waypoint> changed = LogisticsApiClient.getWaypoints(key, before);
        assertEquals(1, changed.size());
        assertEquals(WaypointStatus.Completed.index(), changed.get(0).getStatus());
        assertTrue(changed.get(0).getCloseTime().after(before));

        // An unknown waypoint id makes the call throw with the server's 404 code in its message.
        assertThrows("Невозможно закрыть заявку. Повторите попытку позднее. Ошибка 404",
                () -> { LogisticsApiClient.ChangeWaypointStatus(key, 999, WaypointStatus.Completed, 0, 0, "", 0, false); return null; });
    }

    @Test
    public void crashReportReachesTheServerWithItsStackTrace() throws Exception {
        ErrorReporter.getInstance().handleException(new IllegalStateException("Сбой для проверки"));
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each time so
        // queued work runs, until the server holds a report.
        for (int i = 0; i < 200 && server.crashReports().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Map<String, String> report = server.crashReports().get(0);
        // The report field names arrive as ReportField names, so the stack trace is under
        // STACK_TRACE.
        assertTrue(report.get("STACK_TRACE").contains("IllegalStateException: Сбой для проверки"));
    }
}
