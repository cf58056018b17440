/*
 * Shows the latest position, movement state and sensor readings of one tracked object on an
 * osmdroid map, and refreshes them on a timer or on demand. onCreate finds the views, fills the
 * side drawer with objects from the Settings singleton and builds four tile overlays. onResume
 * installs the overlay for the saved map type and starts a Timer. The Timer posts refreshes to the
 * UI thread through a Handler, and onPause and onDestroy cancel it. Each refresh runs
 * UpdateDataTask, which fetches tire and snapshot data in the background, stores the snapshots in
 * Settings and then redraws the labels, the sensor table and the map marker. The updateDataTask
 * field keeps the timer and the refresh menu item from overlapping, and tireData feeds the tire
 * dialog.
 */
package ru.drarinia.monitor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapAdapter;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;

import ru.drarinia.AsyncTaskResult;
import ru.drarinia.api.LastGPS;
import ru.drarinia.api.LastSnapshotInfo;
import ru.drarinia.api.LastValueInfo;
import ru.drarinia.api.MonitoringApiClient;
import ru.drarinia.map.DoubleGisMapSource;
import ru.drarinia.map.DoubleGisTilesOverlay;
import ru.drarinia.map.GoogleMapSource;
import ru.drarinia.map.GoogleTilesOverlay;
import ru.drarinia.map.YandexMapSource;
import ru.drarinia.map.YandexTilesOverlay;
import ru.drarinia.monitor.adapters.ObjectArrayAdapter;
import ru.drarinia.monitor.views.HistoryActivity;

/**
 * Apart from the guarded drawer setup, every Settings.getInstance() call assumes the singleton
 * exists. Its selected object, snapshot list, zoom, map type and update period are read and
 * written here as shared state.
 */
public final class MonitoringActivity extends AppCompatActivity {

    /**
     * Tag passed to every Log call in this class.
     */
    public static final String TAG = "Monitoring";

    private TextView address;
    private TextView time;
    private TextView speed;
    private TextView direction;
    private TextView sattelites;

    /**
     * Loaded from R.array.directions in onCreate and indexed by the heading divided by 45 in
     * onPostExecute.
     */
    private String[] directionNames;
    /**
     * Rebuilt on every successful refresh that finds a GPS fix for the selected object, and added
     * as the map's only overlay item list.
     */
    private ItemizedOverlay<OverlayItem> locationOverlay;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. Runnables posted from the Timer thread therefore run on the UI thread, where
     * AsyncTask.execute and view updates must happen.
     */
    private Handler handler = new Handler();

    private MapView mapView;
    private IMapController mapController;

    private TextView updateLabel;
    private ImageView refreshImage;

    private TableLayout infoTableSensors;

    /**
     * The task last started from the timer or the refresh menu item. Its status is checked for
     * RUNNING so a new refresh is not started while one is still fetching.
     */
    private UpdateDataTask updateDataTask;
    Toolbar toolbar;
    private FloatingActionButton fabTire;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;

    /**
     * A cancelled Timer cannot be scheduled again, so onResume creates a fresh one each time and
     * onPause or onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Set to true after the first successful refresh that draws a marker.
     */
    private boolean isRefreshed = false;

    /**
     * Each map type has its own provider and overlay. All of them are built once in onCreate, and
     * onResume only swaps which overlay the map uses.
     */
    MapTileProviderBasic tileProviderYandex;
    MapTileProviderBasic tileProviderDoubleGis;
    MapTileProviderBasic tileProviderOSM;
    MapTileProviderBasic tileProviderGoogle;

    TilesOverlay tilesOverlayOSM;
    YandexTilesOverlay tilesOverlayYandex;
    DoubleGisTilesOverlay tilesOverlayDoubleGis;
    GoogleTilesOverlay tilesOverlayGoogle;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
     * activity's own request.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS=124;

    /**
     * Set on the UI thread by UpdateDataTask.onPostExecute, together with the tire button it
     * shows or hides, and read by showTires.
     */
    List<LastSnapshotInfo> tireData;

    /**
     * The layout must be set before any findViewById or ButterKnife.bind call. The drawer, the map
     * and the tile overlays are prepared here, but data loading waits for the timer started in
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Activity State: onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);

        // Locks the screen to portrait, so rotation does not recreate the activity while a refresh
        // is in flight.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runtime permission requests only exist from API 23. On older versions, install-time
        // grants apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkPermissions();
        }

        // Binds the @OnClick on showTires to the fabTire button.
        ButterKnife.bind(this);

        directionNames = getResources().getStringArray(R.array.directions);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);


        fabTire = (FloatingActionButton) findViewById(R.id.fabTire);
        address = (TextView) findViewById(R.id.txtAddress);
        time = (TextView) findViewById(R.id.txtTime);
        speed = (TextView) findViewById(R.id.txtSpeed);
        direction = (TextView) findViewById(R.id.txtDirection);
        sattelites = (TextView) findViewById(R.id.txtSattelites);
        mapView = (MapView) findViewById(R.id.mapview);
        updateLabel = (TextView) findViewById(R.id.txtUpdateLabel);
        infoTableSensors = (TableLayout) findViewById(R.id.infoTableSensors);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);


        // The drawer gets an adapter and a click listener only when Settings and its object list
        // exist. Otherwise the drawer stays empty.
        if (Settings.getInstance() != null) {
            List<ru.drarinia.api.Object> objects = Settings.getInstance().getObjects();

            if (objects != null) {
                ObjectArrayAdapter adapter = new ObjectArrayAdapter(MonitoringActivity.this, R.layout.row_drawer_object_list, objects.toArray(new ru.drarinia.api.Object[objects.size()]));
                drawerList.setAdapter(adapter);
                drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adaptview, View clickedview, int position, long id) {

                        // The clicked object is matched against the snapshot list from the last
                        // refresh by comparing the GPS object id with the object id.
                        ru.drarinia.api.Object object = (ru.drarinia.api.Object) drawerList.getAdapter().getItem(position);
                        LastSnapshotInfo lastSnapshotInfo = null;

                        for (LastSnapshotInfo snapshot : Settings.getInstance().getLastSnapshotList()) {
                            if (snapshot.getLastGPS().getObjectId() == object.getId()) {
                                lastSnapshotInfo = snapshot;
                                break;
                            }
                        }

                        // Only objects that appear in the last snapshot list can be selected. For
                        // any other object the click does nothing and the drawer stays open.
                        if (lastSnapshotInfo != null) {
                            Settings.getInstance().setSelectedObject(object);
                            // This task is not stored in updateDataTask, so the timer and the
                            // refresh item do not see it as running.
                            new UpdateDataTask().execute();

                            drawerLayout.closeDrawer(drawerList);
                        }
                    }
                });
            }
        }

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

            // Redraws the map once the drawer no longer covers it.
            public void onDrawerClosed(View view) {
                mapView.invalidate();
            }

            public void onDrawerOpened(View drawerView) {
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);


        // Default source for the map itself. The tiles overlay set below and in onResume decides
        // what is actually drawn.
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(true);

        mapController = mapView.getController();
        // Restores the zoom level last saved by the zoom listener below.
        mapController.setZoom(Settings.getInstance().getLastZoom());

        // Initial center used until the first successful refresh moves the map to the object's
        // position.
        GeoPoint point = new GeoPoint(56.031773, 92.955322);
        mapController.setCenter(point);


        // Every zoom event writes the new level to Settings and saves it at once. The int cast
        // truncates, so a zoom of 12.7 is stored as 12.
        mapView.setMapListener(new MapAdapter()  {

            @Override public boolean onZoom(final ZoomEvent event) {
                Settings.getInstance().setLastZoom((int)event.getZoomLevel());
                Settings.getInstance().SaveSettings(MonitoringActivity.this);
                return super.onZoom(event);
            }
        });

        // finish() only schedules the activity to close and does not return, so the rest of
        // onCreate still runs.
        if (Settings.getInstance().getSelectedCompany() == null) {
            finish();
        }

        // Each provider receives the map's tile-request-complete handler, so that tiles arriving
        // later cause the map to redraw.
        tileProviderYandex = new MapTileProviderBasic(getApplicationContext());
        tilesOverlayYandex = new YandexTilesOverlay(tileProviderYandex, this.getBaseContext());
        tileProviderYandex.setTileSource(new YandexMapSource());
        tileProviderYandex.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());

        tileProviderDoubleGis = new MapTileProviderBasic(getApplicationContext());
        tileProviderDoubleGis.setTileSource(new DoubleGisMapSource());
        tileProviderDoubleGis.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
        tilesOverlayDoubleGis = new DoubleGisTilesOverlay(tileProviderDoubleGis, this.getBaseContext());
        // Both this call and the Google one below are overwritten by the map-type switch in
        // onResume.
        mapView.getOverlayManager().setTilesOverlay(tilesOverlayDoubleGis);

        tileProviderGoogle = new MapTileProviderBasic(getApplicationContext());
        tileProviderGoogle.setTileSource(new GoogleMapSource());
        tileProviderGoogle.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
        tilesOverlayGoogle = new GoogleTilesOverlay(tileProviderGoogle, this.getBaseContext());
        mapView.getOverlayManager().setTilesOverlay(tilesOverlayGoogle);

        tileProviderOSM = new MapTileProviderBasic(getApplicationContext());
        tileProviderOSM.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        tileProviderOSM.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
        tilesOverlayOSM = new TilesOverlay(tileProviderOSM, getApplicationContext());
    }

    /**
     * Runs after onCreate and after every return from another screen, such as the settings screen.
     * Any map-type or update-period change is picked up here.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");

        super.onResume();

        // 1 - Yandex, 2 - 2GIS, 3 - Google, otherwise OSM
        switch (Settings.getInstance().getMapType()) {
            case 1:
                mapView.getOverlayManager().setTilesOverlay(tilesOverlayYandex);
                break;
            case 2:
                mapView.getOverlayManager().setTilesOverlay(tilesOverlayDoubleGis);
                break;
            case 3:
                mapView.getOverlayManager().setTilesOverlay(tilesOverlayGoogle);
                break;
            default:
                mapView.getOverlayManager().setTilesOverlay(tilesOverlayOSM);
                break;
        }

        // Forces a redraw so the newly chosen tiles overlay appears immediately.
        mapView.invalidate();

        mapController.setZoom(Settings.getInstance().getLastZoom());

        timer = new Timer();

        // Enforces a minimum period of 15 seconds and saves the corrected value. A stored 5
        // becomes 15, and the timer then fires every 15000 ms.
        if (Settings.getInstance().getUpdatePeriod() < 15) {
            Settings.getInstance().setUpdatePeriod(15);
            Settings.getInstance().SaveSettings(this);
        }

        // A delay of 0 triggers a refresh immediately on every resume. Later refreshes follow at
        // the fixed period.
        timer.schedule(
                new UpdateTimerTask(),
                0,
                Settings.getInstance().getUpdatePeriod() * 1000
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e(TAG, "onCreateOptionsMenu");

        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected");

        switch (item.getItemId()) {
            case R.id.history:
                Intent historyIntent = new Intent(this, HistoryActivity.class);

                // Assumes an object is already selected. The history screen receives its id and
                // its toString() as the displayed name.
                historyIntent.putExtra("ObjectId", Settings.getInstance().getSelectedObject().getId());
                historyIntent.putExtra("ObjectName", Settings.getInstance().getSelectedObject().toString());

                startActivity(historyIntent);
                break;

            case R.id.preferences:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;

            case R.id.refresh:

                // A manual refresh is skipped while the tracked task is still running.
                if ((updateDataTask == null) || (updateDataTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    updateDataTask = new UpdateDataTask();
                    updateDataTask.execute();
                }

                break;
        }

        // Returns true for every item, so unknown items are also reported as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Stops future timer ticks only. An UpdateDataTask that is already running still finishes and
     * updates the views.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reads the first tire snapshot. The button is made visible only when that snapshot has more
     * than 23 values, which keeps indices 0 to 23 in range.
     */
    @OnClick(R.id.fabTire)
    public void showTires() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MonitoringActivity.this);
        builder.setTitle("Давление в шинах");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_tires, null);
        builder.setView(view);

        TextView tvTire1 = (TextView)view.findViewById(R.id.tvTire1);
        TextView tvTire2 = (TextView)view.findViewById(R.id.tvTire2);
        TextView tvTire3 = (TextView)view.findViewById(R.id.tvTire3);
        TextView tvTire4 = (TextView)view.findViewById(R.id.tvTire4);
        TextView tvTire5 = (TextView)view.findViewById(R.id.tvTire5);
        TextView tvTire6 = (TextView)view.findViewById(R.id.tvTire6);
        TextView tvTire7 = (TextView)view.findViewById(R.id.tvTire7);
        TextView tvTire8 = (TextView)view.findViewById(R.id.tvTire8);
        TextView tvTire9 = (TextView)view.findViewById(R.id.tvTire9);
        TextView tvTire10 = (TextView)view.findViewById(R.id.tvTire10);
        TextView tvTire11 = (TextView)view.findViewById(R.id.tvTire11);
        TextView tvTire12 = (TextView)view.findViewById(R.id.tvTire12);

        // values 0-11 are pressures, 12-23 the matching temperatures
        tvTire1.setText(tireData.get(0).getLastValues().get(0).getValue() + " Атм (" + tireData.get(0).getLastValues().get(12).getValue() + " ℃)");
        tvTire2.setText(tireData.get(0).getLastValues().get(1).getValue() + " Атм (" + tireData.get(0).getLastValues().get(13).getValue() + " ℃)");
        tvTire3.setText(tireData.get(0).getLastValues().get(2).getValue() + " Атм (" + tireData.get(0).getLastValues().get(14).getValue() + " ℃)");
        tvTire4.setText(tireData.get(0).getLastValues().get(3).getValue() + " Атм (" + tireData.get(0).getLastValues().get(15).getValue() + " ℃)");
        tvTire5.setText(tireData.get(0).getLastValues().get(4).getValue() + " Атм (" + tireData.get(0).getLastValues().get(16).getValue() + " ℃)");
        tvTire6.setText(tireData.get(0).getLastValues().get(5).getValue() + " Атм (" + tireData.get(0).getLastValues().get(17).getValue() + " ℃)");
        tvTire7.setText(tireData.get(0).getLastValues().get(6).getValue() + " Атм (" + tireData.get(0).getLastValues().get(18).getValue() + " ℃)");
        tvTire8.setText(tireData.get(0).getLastValues().get(7).getValue() + " Атм (" + tireData.get(0).getLastValues().get(19).getValue() + " ℃)");
        tvTire9.setText(tireData.get(0).getLastValues().get(8).getValue() + " Атм (" + tireData.get(0).getLastValues().get(20).getValue() + " ℃)");
        tvTire10.setText(tireData.get(0).getLastValues().get(9).getValue() + " Атм (" + tireData.get(0).getLastValues().get(21).getValue() + " ℃)");
        tvTire11.setText(tireData.get(0).getLastValues().get(10).getValue() + " Атм (" + tireData.get(0).getLastValues().get(22).getValue() + " ℃)");
        tvTire12.setText(tireData.get(0).getLastValues().get(11).getValue() + " Атм (" + tireData.get(0).getLastValues().get(23).getValue() + " ℃)");

        // A pressure below 7 or above 10 is shown in red. For example, "6,5" parses to 6.5 and
        // turns red, while "8" keeps the default color. An unparsable value becomes 0 through
        // tryParse and is also red.
        if(tryParse(tireData.get(0).getLastValues().get(0).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(0).getValue()) > 10)
            tvTire1.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(1).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(1).getValue()) > 10)
            tvTire2.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(2).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(2).getValue()) > 10)
            tvTire3.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(3).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(3).getValue()) > 10)
            tvTire4.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(4).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(4).getValue()) > 10)
            tvTire5.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(5).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(5).getValue()) > 10)
            tvTire6.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(6).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(6).getValue()) > 10)
            tvTire7.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(7).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(7).getValue()) > 10)
            tvTire8.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(8).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(8).getValue()) > 10)
            tvTire9.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(9).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(9).getValue()) > 10)
            tvTire10.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(10).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(10).getValue()) > 10)
            tvTire11.setTextColor(Color.RED);
        if(tryParse(tireData.get(0).getLastValues().get(11).getValue()) < 7 || tryParse(tireData.get(0).getLastValues().get(11).getValue()) > 10)
            tvTire12.setTextColor(Color.RED);

        builder.show();
    }

    /**
     * Accepts a decimal comma by turning it into a dot, so "8,2" gives 8.2. Any text that still
     * fails to parse yields 0 instead of throwing.
     */
    public Double tryParse(String text) {
        Double retVal;
        try {
            retVal = Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException nfe) {
            retVal = Double.valueOf(0);
        }
        return retVal;
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one request. The answer
     * arrives later in onRequestPermissionsResult, while onCreate carries on meanwhile.
     */
    private void checkPermissions(){
        List<String> permissions = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(MonitoringActivity.this, params, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Both permissions start as granted, so any permission left out of the request,
                // because it was already held, counts as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // The actual results overwrite the defaults for each permission that was
                // requested.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                Boolean fineLocation = perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                Boolean storage = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (fineLocation && storage ) {
                    // all permissions granted
                } else {

                   // Reaching this branch with location granted means storage was denied, so the
                   // storage message is shown. The next branch is the reverse case, and the last
                   // one covers both being denied.
                   if (fineLocation) {
                        Toast.makeText(MonitoringActivity.this, "Доступ к хранилищу необходим для отображения карты", Toast.LENGTH_LONG).show();
                    }else if(storage){
                        Toast.makeText(MonitoringActivity.this, "Доступ к местоположению пользователя необходим для отображения карты", Toast.LENGTH_LONG).show();
                   }else {
                        Toast.makeText(MonitoringActivity.this, "Доступ к хранилищу необходим для отображения карты\nДоступ к местоположению пользователя необходим для отображения карты", Toast.LENGTH_SHORT).show();
                   }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Runs the network calls off the UI thread and applies the results on it. The tires field
     * carries the tire data from doInBackground to onPostExecute.
     */
    class UpdateDataTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>> {
        private List<LastSnapshotInfo> tires;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the label in the success color with the updating text for the duration of the
            // fetch.
            updateLabel.setVisibility(View.VISIBLE);
            updateLabel.setBackgroundColor(getResources().getColor(R.color.updateSuccess));
            updateLabel.setText(getResources().getString(R.string.updating));
        }

        @Override
        protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
            try {

                ru.drarinia.api.Object obj = Settings.getInstance().getSelectedObject();
                // Tire data is fetched before the snapshot list. If getTireInfo throws, neither is
                // updated. If only getLastDataInfo throws, the stored snapshots are the old ones.
                // tireData changes only in onPostExecute of a successful refresh. Any exception
                // becomes an error result instead of crashing the worker thread.
                tires = MonitoringApiClient.getTireInfo(Settings.getInstance().getApiKey(), obj);

                // Snapshots are fetched for every object, not only the selected one, so the drawer
                // can also select other objects afterwards.
                List<LastSnapshotInfo> lastData = MonitoringApiClient.getLastDataInfo(Settings.getInstance().getApiKey(), Settings.getInstance().getObjects());
                Settings.getInstance().setLastSnapshotList(lastData);
            } catch (Exception e) {
                e.printStackTrace();
                return new AsyncTaskResult<>(e);
            }

            return new AsyncTaskResult<>(true);
        }


        @Override
        protected void onPostExecute(AsyncTaskResult<Boolean> result) {
            super.onPostExecute(result);

            // On success, the selected object is read again. A drawer click during the fetch
            // changes which object is drawn here.
            if (result.getError() == null) {
                tireData = tires;
                LastGPS lastGPS = null;

                ru.drarinia.api.Object obj = Settings.getInstance().getSelectedObject();
                // The tire button is visible only when the first tire snapshot holds at least 24
                // values, the 12 pressures plus 12 temperatures that showTires reads.
                if(tireData.size() > 0) {
                    if (tireData.get(0).getLastValues().size() > 23)
                        fabTire.setVisibility(View.VISIBLE);
                    else fabTire.setVisibility(View.INVISIBLE);
                } else fabTire.setVisibility(View.INVISIBLE);


                MonitoringActivity.this.setTitle(obj.toString());
                toolbar.setTitle(obj.toString());

                List<LastValueInfo> lastValues = new ArrayList<LastValueInfo>();
                LastSnapshotInfo lastSnapshotInfo = null;

                // Finds the snapshot of the selected object. If none matches, lastGPS stays null
                // and the position labels and marker below are left as they were.
                for (LastSnapshotInfo snapshot : Settings.getInstance().getLastSnapshotList()) {
                    if (snapshot.getLastGPS().getObjectId() == obj.getId()) {
                        lastGPS = snapshot.getLastGPS();
                        lastValues = snapshot.getLastValues();
                        lastSnapshotInfo = snapshot;
                        break;
                    }
                }

                // The sensor table is cleared even when no snapshot is found for the object, so it
                // then stays empty.
                infoTableSensors.removeAllViews();
                int iconId = R.drawable.ball_grey;

                if (lastGPS != null) {
                    if (lastGPS.getAddress() != null && !lastGPS.getAddress().isEmpty()) {
                        address.setVisibility(View.VISIBLE);
                        address.setText(lastGPS.getAddress());
                    } else {
                        address.setVisibility(View.INVISIBLE);
                    }

                    speed.setText(String.valueOf(lastGPS.getSpeed()) + " " + getResources().getString(R.string.km));

                    // each direction name covers a 45 degree sector
                    if (lastGPS.getDirection() / 45 < directionNames.length && lastGPS.getDirection() / 45 >= 0) {
                        direction.setText(directionNames[lastGPS.getDirection() / 45]);
                    } else {
                        direction.setText("");
                    }

                    sattelites.setText(String.valueOf(lastGPS.getSattelites()) + " " + getResources().getString(R.string.quantity));

                    // No time zone is set, so the time is formatted in the device's default zone,
                    // for example as "05.03.21 14:07".
                    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
                    time.setText(dateFormatGmt.format(lastGPS.getLastConnectionTime()));


                    // Adds one table row per sensor, with its name on the left and its value and
                    // units on the right.
                    for (LastValueInfo val : lastValues) {
                        TextView nameTextView = new TextView(MonitoringActivity.this);
                        nameTextView.setText(val.getName());
                        nameTextView.setTextColor(getResources().getColor(R.color.infoTextColor));
                        nameTextView.setTextSize(11);
                        nameTextView.setPadding(7, 3, 3, 3);

                        TextView valueTextView = new TextView(MonitoringActivity.this);

                        try {
                            // Numeric values are rounded to two decimals, so "12,345" with units V
                            // becomes "12.35 V" or "12,35 V", depending on the default locale.
                            // Non-numeric values are shown as they are.
                            double doubleVal = Double.parseDouble(val.getValue().replace(",", "."));
                            valueTextView.setText(String.format("%.2f %s", doubleVal, val.getUnits()));
                        } catch (NumberFormatException nfe) {
                            valueTextView.setText(val.getValue() + " " + val.getUnits());
                        }

                        valueTextView.setTextColor(getResources().getColor(R.color.infoTextColor));
                        valueTextView.setTextSize(11);
                        valueTextView.setPadding(3, 3, 3, 3);

                        TableRow newTableRow = new TableRow(MonitoringActivity.this);
                        infoTableSensors.addView(newTableRow);

                        newTableRow.addView(nameTextView);
                        newTableRow.addView(valueTextView);
                    }

                    // Chooses the marker icon from the object's state. A state not listed here
                    // keeps the grey default.
                    switch (lastSnapshotInfo.getState()) {
                        case Offline:
                            iconId = R.drawable.ball_grey;
                            break;

                        case Move:
                            iconId = R.drawable.arrow_up_green;
                            break;


                        case Stop:
                            iconId = R.drawable.ball_red;
                            break;


                        case NoSattelites:
                            iconId = R.drawable.arrow_up_blue;
                            break;


                        case History:
                            iconId = R.drawable.arrow_up_yellow;
                            break;
                    }

                    // Uses the integer microdegree constructor, and the cast truncates. For
                    // example, a latitude of 56.5 becomes 56500000.
                    GeoPoint point = new GeoPoint((int)(lastGPS.getLat() * 1E6), (int)(lastGPS.getLon() * 1E6));

                    // Removes the previous marker overlay, so only the current position is shown.
                    mapView.getOverlays().clear();

                    ArrayList<OverlayItem> items = new ArrayList<>();
                    OverlayItem overlayItem = new OverlayItem(obj.getLabel(), obj.getLabel(), point);
                    // The icon is rotated by the heading in degrees, so arrow icons point in the
                    // direction of travel.
                    overlayItem.setMarker(DrawableHelper.rotateDrawable(MonitoringActivity.this, lastGPS.getDirection(), iconId));

                    items.add(overlayItem);

                    // Both gesture callbacks return false, so taps and long presses on the marker
                    // are not consumed.
                    locationOverlay = new ItemizedIconOverlay<>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        @Override
                        public boolean onItemLongPress(int index, OverlayItem item) {
                            return false;
                        }

                        @Override
                        public boolean onItemSingleTapUp(int index, OverlayItem item) {
                            return false;
                        }
                    }, MonitoringActivity.this);

                    mapView.getOverlays().add(locationOverlay);

                    // Centers on the point at once and also starts an animation to the same point.
                    mapController.setCenter(point);
                    mapController.animateTo(point);

                    if (!isRefreshed) {
                        isRefreshed = true;
                    }

                }

                // On success, the updating label is hidden again.
                updateLabel.setVisibility(View.INVISIBLE);
            } else {

                updateLabel.setVisibility(View.VISIBLE);
                updateLabel.setBackgroundColor(getResources().getColor(R.color.updateError));

                // A server error whose message is exactly this text is shown verbatim. Any other
                // error shows the generic update-error string.
                if ("Финансовая блокировка".equals(result.getError().getMessage())) {
                    updateLabel.setText("Финансовая блокировка");
                } else {
                    updateLabel.setText(getResources().getString(R.string.updateError));
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread. On each tick it only checks whether a refresh is
     * running and, if not, hands the start of a new one to the UI thread through the Handler.
     */
    public class UpdateTimerTask extends TimerTask {

        /**
         * A single Runnable is reused for every tick. It replaces updateDataTask with a new task
         * and starts it on the UI thread.
         */
        private Runnable runnable = new Runnable() {
            public void run() {
                updateDataTask = new UpdateDataTask();
                updateDataTask.execute();
            }
        };

        @Override
        public void run() {
            // This check runs on the timer thread before posting, so the running state is read
            // again only when the next tick arrives.
            if (updateDataTask == null || updateDataTask.getStatus() != AsyncTask.Status.RUNNING) {
                handler.post(runnable);
            }
        }
    }
}
