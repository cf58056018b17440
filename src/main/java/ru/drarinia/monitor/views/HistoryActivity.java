/*
 * Shows a one-day history report for a single tracked object, identified by the intent extras
 * "ObjectId" and "ObjectName". The selected day in _selectedDate is the shared state. onCreate,
 * the date picker listener and the next and previous menu items each set it, then call showDate to
 * sync the toolbar title and the dateAndTime calendar, then call initData to request that day's
 * report. On a successful response the body is kept in _summaryReport, and setupViewPager rebuilds
 * four tabs that all get the same arguments bundle. onDestroy cancels the pending request and
 * dismisses the progress dialog.
 */
package ru.drarinia.monitor.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.drarinia.NonSwipeableViewPager;
import ru.drarinia.monitor.R;
import ru.drarinia.monitor.Settings;
import ru.drarinia.monitor.adapters.HistoryViewPagerAdapter;
import ru.drarinia.monitor.fragments.HistoryCommonFragment;
import ru.drarinia.monitor.fragments.HistoryFuelFragment;
import ru.drarinia.monitor.fragments.HistoryParkingFragment;
import ru.drarinia.monitor.fragments.HistoryTrackFragment;
import ru.drarinia.monitor.models.SummaryReport;
import ru.drarinia.monitor.web.ApiFactory;
import ru.drarinia.monitor.web.MonitorApi;

public final class HistoryActivity extends AppCompatActivity {
    public static final String TAG = "History";

    Toolbar toolbar;
    /**
     * Last report received with a successful response; while it is still null, setupViewPager does
     * nothing.
     */
    private SummaryReport _summaryReport;
    /**
     * Only the calendar day matters, because initData formats it as yyyy-MM-dd and drops the time
     * of day.
     */
    private Date _selectedDate;

    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Falls back to -1 when the intent has no "ObjectId" extra; the value is sent to the API
     * unchanged.
     */
    private int objectId;
    /**
     * The "" initializer is replaced in onCreate by getStringExtra, which yields null when the
     * extra is absent.
     */
    private String objectName = "";
    private ProgressDialog progressDialog;
    /**
     * Holds only the request most recently started by initData, and that is the one onDestroy
     * cancels.
     */
    private Call<SummaryReport> call;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        objectId = getIntent().getIntExtra("ObjectId", -1);
        objectName = getIntent().getStringExtra("ObjectName");
        _selectedDate = new Date();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        toolbar.setTitle(sdf.format(_selectedDate));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until a callback hides it; a cancelled call's onFailure
        // returns early and leaves it showing.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loadHistory));
        // showDate must run before the menu can open the picker, because it seeds dateAndTime from
        // _selectedDate.
        showDate();
        initData();
    }

    /**
     * Kept equal to _selectedDate by showDate, and supplies the day the date picker opens on.
     */
    Calendar dateAndTime = Calendar.getInstance();

    /**
     * The picker's monthOfYear is zero-based like Calendar.MONTH, so it is passed through
     * unchanged; only year, month and day are set, so time-of-day fields keep their earlier
     * values.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DATE, dayOfMonth);
            _selectedDate = dateAndTime.getTime();
            showDate();
            initData();
        }
    };

    private void showDate() {
        // The date picker opens on the day shown.
        dateAndTime.setTime(_selectedDate);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        toolbar.setTitle(sdf.format(_selectedDate));
    }

    /**
     * Detaching the old adapter first means every successful load replaces all four tabs rather
     * than adding to them.
     */
    private void setupViewPager() {
        if (_summaryReport != null) {
            viewPager.setAdapter(null);
            HistoryViewPagerAdapter adapter = new HistoryViewPagerAdapter(getSupportFragmentManager());
            HistoryCommonFragment historyCommonFragment = new HistoryCommonFragment();

            // One bundle is shared by all four fragments, so each receives the same report under
            // "SummaryReport" and the object name under "Name".
            Bundle bundle = new Bundle();
            bundle.putParcelable("SummaryReport", _summaryReport);
            bundle.putString("Name", objectName);

            historyCommonFragment.setArguments(bundle);
            adapter.addFragment(historyCommonFragment, "Общая");

            HistoryParkingFragment historyParkingFragment = new HistoryParkingFragment();
            historyParkingFragment.setArguments(bundle);
            adapter.addFragment(historyParkingFragment, "Парковки");

            HistoryFuelFragment historyFuelFragment = new HistoryFuelFragment();
            historyFuelFragment.setArguments(bundle);
            adapter.addFragment(historyFuelFragment, "Заправки/Сливы");

            HistoryTrackFragment historyTrackFragment = new HistoryTrackFragment();
            historyTrackFragment.setArguments(bundle);
            adapter.addFragment(historyTrackFragment, "Карта");
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Shows the progress dialog and then enqueues an asynchronous request; the result arrives
     * later in the callback, not in this method.
     */
    private void initData() {
        progressDialog.show();

        // For a selected day D, startTime is D and endTime is D plus one day, both as yyyy-MM-dd;
        // Calendar.add rolls across month ends, so the 30th of a 30-day month gives an endTime on
        // the 1st of the next month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(_selectedDate);
        currentTime.add(Calendar.DATE, 1);

        // Each call to getApi builds a new HTTP client and Retrofit instance.
        MonitorApi api = ApiFactory.getApi();

        // Report covers the selected day up to the start of the next one
        call =
        api.history(sdf.format(_selectedDate), sdf.format(currentTime.getTime()), objectId, "North Asia Standard Time", Settings.getInstance().getApiKey(), "json");

        Callback<SummaryReport> callback = new Callback<SummaryReport>() {
            @Override
            public void onResponse(Call<SummaryReport> call, Response<SummaryReport> response) {
                progressDialog.hide();
                // On a non-2xx status, only a toast is shown, and any earlier report and tabs stay
                // on screen.
                if(response.isSuccessful()) {
                    _summaryReport = response.body();
                    setupViewPager();
                } else {
                    Toast.makeText(HistoryActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SummaryReport> call, Throwable t) {
                // A call cancelled by onDestroy has no screen left to tell.
                if (call.isCanceled())
                    return;
                progressDialog.hide();
                Toast.makeText(HistoryActivity.this, R.string.noConnection, Toast.LENGTH_LONG).show();
            }
        };
        call.enqueue(callback);
    }

    /**
     * Only logs the state change; it adds no behaviour on resume.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // call is always set by the time this runs, because onCreate calls initData; cancelling
        // sends onFailure with isCanceled true, which returns before touching the dialog.
        call.cancel();
        progressDialog.dismiss();
    }

    /**
     * Inflates the menu whose items onOptionsItemSelected handles: history, next and previous.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e(TAG, "onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_menu, menu);
        return true;
    }

    /**
     * Compares year, month and day of month in the default time zone and ignores the time, so
     * 00:01 and 23:59 on the same day match.
     */
    private boolean isSameDay(Date date1, Date date2){
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean sameMonth = calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        boolean sameDay = calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);

        return sameDay && sameMonth && sameYear;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected");
        Calendar calendar = Calendar.getInstance();
        switch (item.getItemId()) {
            case R.id.history:
                // Opens the picker on dateAndTime, which showDate keeps on the selected day; the
                // chosen date comes back through dateSetListener.
                new DatePickerDialog(HistoryActivity.this, dateSetListener,
                        dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DATE)).show();
                break;
            case R.id.next:
                // Never step past today
                if (!isSameDay(_selectedDate, new Date())){
                    calendar.setTime(_selectedDate);
                    // Adding to DAY_OF_YEAR rolls over the year, so the 31st of December becomes
                    // the 1st of January.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    _selectedDate = calendar.getTime();
                    showDate();
                    initData();
                }
                break;
            // Unlike next, previous has no bound and can step back any number of days.
            case R.id.previous:
                calendar.setTime(_selectedDate);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                _selectedDate = calendar.getTime();
                showDate();
                initData();
                break;
            case android.R.id.home:
                finish();
                break;

            // Any other menu item also opens the date picker.
            default:
                new DatePickerDialog(HistoryActivity.this, dateSetListener,
                        dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DATE)).show();
                break;
        }
        // Returns true for every item, marking each one as handled.
        return true;
    }
}
