package ru.drarinia.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ru.drarinia.api.Company;
import ru.drarinia.api.MonitoringApiClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives screens as a user waits for them: runs the main looper while background work and the
 * stand-in server answer, and opens the screen that an activity started.
 */
public final class Screens {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("the screen did not get there");
    }

    /** The message of the alert shown last, while it shows. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent).get();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen, to be left by closeAll, which closes those still open. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null).get();
    }

    /** The user comes back to the screen from another one. */
    static void comeBack(Activity screen) {
        for (ActivityController<?> controller : opened)
            if (controller.get() == screen)
                controller.pause().resume();
    }

    static void closeAll() throws Exception {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
        opened.clear();
        // The closed screens' background tasks end here, so a late result is dropped with this
        // test's main looper and does not reach the next test.
        backgroundDone();
    }

    /** Waits until the background tasks started so far have finished and posted their results. */
    static void backgroundDone() throws InterruptedException {
        CountDownLatch finished = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(finished::countDown);
        finished.await(30, TimeUnit.SECONDS);
    }

    /**
     * Leaves Settings as LoginActivity and SelectObjectActivity leave them for this user and
     * company, with the company's first vehicle selected.
     */
    static void signIn(String user, String password, int companyId) throws Exception {
        Settings settings = Settings.getInstance();
        settings.setApiKey(MonitoringApiClient.TryLogin(user, password));
        settings.setCompanies(MonitoringApiClient.getCompanies(settings.getApiKey()));
        for (Company company : settings.getCompanies())
            if (company.getId() == companyId)
                settings.setSelectedCompany(company);
        settings.setObjects(MonitoringApiClient.getObjects(settings.getApiKey(), companyId));
        settings.setLastSnapshotList(MonitoringApiClient.getLastDataInfo(settings.getApiKey(), settings.getObjects()));
        settings.setSelectedObject(settings.getObjects().isEmpty() ? null : settings.getObjects().get(0));
    }
}
