/*
 * Opens the history activity for object 11 under Robolectric after a login, then checks each of
 * the four pages and the day navigation. The report loads after setup returns, so the setup and
 * several tests poll with until. page() and report() read views and data through the pager
 * adapter's fragments and return null until those exist, which is what the polls wait on. Expected
 * texts, counts and coordinates come from the server's answers, not from anything set here.
 */
package ru.drarinia.monitor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.drarinia.monitor.Screens.until;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.drarinia.StandIn;
import ru.drarinia.api.MonitoringApiClient;
import ru.drarinia.map.YandexTilesOverlay;
import ru.drarinia.monitor.R;
import ru.drarinia.monitor.Settings;
import ru.drarinia.monitor.adapters.HistoryViewPagerAdapter;
import ru.drarinia.monitor.models.Parking;
import ru.drarinia.monitor.models.SummaryReport;

/**
 * The history screen of one vehicle, opened as the monitoring screen's menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
    private HistoryActivity screen;
    private ViewPager pager;

    @Before
    public void open() throws Exception {
        // The host's part: Retrofit answers on the main looper, as on a phone, only on a VM that
        // calls itself Dalvik; Robolectric runs the app on the JVM.
        System.setProperty("java.vm.name", "Dalvik");
        StandIn.server();
        // Stores a key from a real login; the failure case later swaps it for "expired" and
        // expects an error toast, so the report requests depend on this setting.
        Settings.getInstance().setApiKey(MonitoringApiClient.TryLogin("anna", "secret"));
        Settings.getInstance().setMapType(1);
        // The name extra comes back as the summary page's heading, checked in the summary test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)
                .putExtra("ObjectId", 11).putExtra("ObjectName", "Камаз (А111АА)");
        screen = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        pager = (ViewPager) screen.findViewById(R.id.pager);
        // Every test starts once both the adapter and the first page's view exist.
        until(() -> pager.getAdapter() != null && page(0) != null);
    }

    /** The view of the page at a position, while the pager shows it. */
    private View page(int position) {
        // Null while the pager has no adapter or the fragment at that position has no view yet.
        return pager.getAdapter() == null ? null : ((HistoryViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The report of the pages shown. */
    private SummaryReport report() {
        // Tests compare this report's id to tell a newly loaded day from the previous one.
        return page(0) == null ? null : ((HistoryViewPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getParcelable("SummaryReport");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Today plus offset days as dd.MM.yyyy, the form of the toolbar title; day(-1) is yesterday.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
    }

    private String title() {
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void opensOnTodaysReportInFourTabsThatDoNotSwipe() throws Exception {
        assertEquals(day(0), title());
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Общая", tabs.getTabAt(0).getText().toString());
        assertEquals("Парковки", tabs.getTabAt(1).getText().toString());
        assertEquals("Заправки/Сливы", tabs.getTabAt(2).getText().toString());
        assertEquals("Карта", tabs.getTabAt(3).getText().toString());
        // A horizontal move event; false from both intercept and touch handling means the pager
        // ignores swipes, so the tests below change pages with setCurrentItem.
        long now = SystemClock.uptimeMillis();
        MotionEvent swipe = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(swipe));
        assertFalse(pager.onTouchEvent(swipe));
    }

    @Test
    public void summaryTabShowsTheNameThenAlternatingRows() throws Exception {
        assertEquals("Камаз (А111АА)", text(page(0).findViewById(R.id.tvName)));
        LinearLayout rows = (LinearLayout) page(0).findViewById(R.id.llInfo);
        // Five rows, one per summary value: row 1 is the top speed and row 2 the parking count,
        // each a label view then a value view; backgrounds alternate, light gray first.
        assertEquals(5, rows.getChildCount());
        RelativeLayout top = (RelativeLayout) rows.getChildAt(1);
        assertEquals("Максимальная скорость", text(top.getChildAt(0)));
        assertEquals("70 км/ч", text(top.getChildAt(1)));
        assertEquals("2 шт.", text(((RelativeLayout) rows.getChildAt(2)).getChildAt(1)));
        int gray = screen.getResources().getColor(R.color.lightGray);
        int white = screen.getResources().getColor(R.color.white);
        assertEquals(gray, ((android.graphics.drawable.ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        assertEquals(white, ((android.graphics.drawable.ColorDrawable) rows.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void parkingTabListsAddressesDatesAndDurations() throws Exception {
        ListView list = (ListView) page(1).findViewById(R.id.lvParkings);
        // Two parkings today; the second has no address and shows the placeholder.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Мира, 1", text(first.findViewById(R.id.tvAddress)));
        // Start and end are joined with " - ", and the duration is end minus start, so 02:00 to
        // 03:30 gives 01:30.
        assertEquals(day(0) + " 02:00 - " + day(0) + " 03:30", text(first.findViewById(R.id.tvDate)));
        assertEquals("01:30", text(first.findViewById(R.id.tvDuration)));
        assertEquals("Адрес не указан", text(list.getAdapter().getView(1, null, list).findViewById(R.id.tvAddress)));

        // A stop from midnight, on a phone east of UTC.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        try {
            assertEquals("01:30", new Gson().fromJson("{\"From\":\"/Date(0+0000)/\",\"To\":\"/Date(5400000+0000)/\"}",
                    Parking.class).getDurationFormatted());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fuelTabShowsRefuelsInGreenThenDrainsInRed() throws Exception {
        pager.setCurrentItem(2);
        until(() -> page(2) != null);
        LinearLayout rows = (LinearLayout) page(2).findViewById(R.id.llInfo);
        // One refuel row, then one drain row; the value is green for the refuel and red for the
        // drain, which carries a minus sign.
        assertEquals(2, rows.getChildCount());
        TextView refuel = (TextView) ((RelativeLayout) rows.getChildAt(0)).getChildAt(1);
        TextView drain = (TextView) ((RelativeLayout) rows.getChildAt(1)).getChildAt(1);
        assertEquals("АЗС", text(((RelativeLayout) rows.getChildAt(0)).getChildAt(0)));
        assertEquals("120.5л", text(refuel));
        assertEquals(screen.getResources().getColor(R.color.green), refuel.getCurrentTextColor());
        assertEquals("-15.0л", text(drain));
        assertEquals(screen.getResources().getColor(R.color.red), drain.getCurrentTextColor());
    }

    @Test
    public void mapTabDrawsTheTrackWithItsEndsWhenShown() throws Exception {
        pager.setCurrentItem(3);
        // The map is ready when it holds two overlays: the track polyline and an item overlay with
        // the track's two ends.
        until(() -> page(3) != null && ((MapView) page(3).findViewById(R.id.mapview)).getOverlays().size() == 2);
        MapView map = (MapView) page(3).findViewById(R.id.mapview);
        Polyline line = null;
        ItemizedIconOverlay<?> ends = null;
        // Any overlay that is not the polyline is taken as the ends.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline)
                line = (Polyline) overlay;
            else
                ends = (ItemizedIconOverlay<?>) overlay;
        }
        // The end markers sit at the first and last latitudes, 56.00 and 56.02, and the bounding
        // box must hold the middle point, so the view covers the track.
        assertEquals(3, line.getPoints().size());
        assertEquals(56.00, ends.getItem(0).getPoint().getLatitude(), 1e-5);
        assertEquals(56.02, ends.getItem(1).getPoint().getLatitude(), 1e-5);
        assertTrue(map.getBoundingBox().contains(line.getPoints().get(1)));
        assertTrue(map.getOverlayManager().getTilesOverlay() instanceof YandexTilesOverlay);
    }

    @Test
    public void daysGoBackAndForwardButNotPastTodayAndEmptyOrFailedDaysDoNotCrash() throws Exception {
        // Today's id lets the wait tell when yesterday's report has replaced it; the title changes
        // at once on the click, but the report only later.
        String today = report().getReportId();
        shadowOf(screen).clickMenuItem(R.id.previous);
        assertEquals(day(-1), title());
        until(() -> report() != null && !today.equals(report().getReportId()));
        assertEquals("Вчерашняя", report().getParkings().get(0).getAddress());

        shadowOf(screen).clickMenuItem(R.id.next);
        assertEquals(day(0), title());
        until(() -> report() != null && report().getParkings().size() == 2);
        // A second next stays on today rather than moving past it.
        shadowOf(screen).clickMenuItem(R.id.next);
        assertEquals(day(0), title());

        // The history item opens a date picker; confirming five days back loads a day with no
        // data, whose report has no summary values and whose page has no rows.
        shadowOf(screen).clickMenuItem(R.id.history);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar empty = Calendar.getInstance();
        empty.add(Calendar.DATE, -5);
        picker.updateDate(empty.get(Calendar.YEAR), empty.get(Calendar.MONTH), empty.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> day(-5).equals(title()));
        until(() -> report() != null && report().getSummaryValues().isEmpty());
        assertEquals(0, ((LinearLayout) page(0).findViewById(R.id.llInfo)).getChildCount());

        // With a key the server does not know, the title still moves to six days back, but the
        // load fails, leaving an empty report and the error toast.
        Settings.getInstance().setApiKey("expired");
        shadowOf(screen).clickMenuItem(R.id.previous);
        assertEquals(day(-6), title());
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(report().getSummaryValues().isEmpty());
        assertEquals(screen.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
