/*
 * Shows one report's recorded track on an osmdroid map, with start and end markers. The fragment
 * takes a name and a SummaryReport from its arguments. It loads only after two things have
 * happened, in either order: onCreateView has bound the view, and setUserVisibleHint has reported
 * it visible. Whichever comes second calls loadReport. loadReport resets the map through initMap
 * and asks the API for the track by report id. The Retrofit callback then draws the positions,
 * fits the view to them and hides the shared progress dialog.
 */
package ru.drarinia.monitor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.drarinia.map.DoubleGisMapSource;
import ru.drarinia.map.GoogleMapSource;
import ru.drarinia.map.YandexMapSource;
import ru.drarinia.map.YandexTilesOverlay;
import ru.drarinia.monitor.DrawableHelper;
import ru.drarinia.monitor.R;
import ru.drarinia.monitor.Settings;
import ru.drarinia.monitor.models.HistoryTrack;
import ru.drarinia.monitor.models.Position;
import ru.drarinia.monitor.models.SummaryReport;
import ru.drarinia.monitor.web.ApiFactory;
import ru.drarinia.monitor.web.MonitorApi;

public class HistoryTrackFragment extends Fragment {
    /**
     * Created once in onCreate and reused by every load; both callback branches hide it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onAttach only when the context is an Activity; onCreate, initMap and the callback all
     * read it.
     */
    private Activity _activity;
    @BindView(R.id.mapview) protected MapView mapView; // bound by ButterKnife
    private IMapController mapController;
    /**
     * Replaced with a new overlay on each successful response that has at least one position.
     */
    private ItemizedIconOverlay<OverlayItem> locationOverlay;
    /**
     * Read from the arguments in onCreateView, but only after a load may already have started
     * there, so loadReport reads the arguments itself while this is still null.
     */
    private SummaryReport _summaryReport;

    /**
     * isStarted turns true once the view is bound and isVisible once a visible hint arrives;
     * neither is ever set back to false, so each later visible hint reloads.
     */
    private Boolean isStarted = false ;
    private Boolean isVisible = false ;

    /**
     * One provider per tile source, all rebuilt by initMap; a non-null Yandex provider tells
     * initMap that a set from an earlier load must be detached.
     */
    MapTileProviderBasic tileProviderYandex;
    MapTileProviderBasic tileProviderOSM;
    MapTileProviderBasic tileProviderGoogle;
    MapTileProviderBasic tileProviderDoubleGis;

    YandexTilesOverlay tilesOverlayYandex;
    TilesOverlay tilesOverlayOSM;
    TilesOverlay tilesOverlayGoogle;
    TilesOverlay tilesOverlayDoubleGis;

    String name;

    @BindView(R.id.tvName)
    TextView tvName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves _activity null, and the dialog built in onCreate then gets no
        // Activity.
        if (context instanceof Activity){
            _activity =(Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(_activity);
        // Not cancelable, so it stays up until onResponse or onFailure hides it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loadTrackHistory));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_track, container, false);
        ButterKnife.bind(this, view);

        // The arguments must carry a "Name" string; a fragment without arguments would throw here.
        name = getArguments().getString("Name");

        tvName.setText(name);

        isStarted = true ;

        // Covers the case where the visible hint came before the view existed.
        if (isVisible && isStarted) {
            loadReport();
        }

        _summaryReport =  getArguments().getParcelable("SummaryReport");

        return view;
    }

    private void loadReport(){
        // Dismissing first lets a repeated load reuse the same dialog rather than showing it over
        // itself.
        progressDialog.dismiss();
        progressDialog.show();
        if (_summaryReport == null){
            _summaryReport =  getArguments().getParcelable("SummaryReport");
        }
        // Run before the request so that the callback adds its overlays to a map that has already
        // been reset.
        initMap();
        MonitorApi monitorApi = ApiFactory.getApi();
        // The request is keyed only by the report id, with "json" passed as the second argument.
        Call<HistoryTrack> call = monitorApi.historyTrack(_summaryReport.getReportId(), "json");

        Callback<HistoryTrack> callback = new Callback<HistoryTrack>() {
            @Override
            public void onResponse(Call<HistoryTrack> call, Response<HistoryTrack> response) {
                // Hidden before the success check, so an unsuccessful response just closes the
                // dialog and draws nothing.
                progressDialog.hide();
                if (response.isSuccessful()){
                    Polyline line = new Polyline();
                    line.setWidth(5);
                    line.setColor(_activity.getResources().getColor(R.color.light_blue));
                    line.setGeodesic(true);

                    List<GeoPoint> pts = new ArrayList<>();

                    // Seeded from the int range so that the first position replaces every extreme.
                    // For positions (10, 20) and (12, 25) this ends with lat 10..12 and lon
                    // 20..25. With no positions the seeds pass into the box unchanged.
                    double minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLong = Integer.MAX_VALUE, maxLong = Integer.MIN_VALUE;

                    for (Position position : response.body().Positions()) {
                        // Each coordinate is narrowed to float and widened back, so only float
                        // precision reaches the map.
                        double lat = position.getLat().floatValue();
                        double lon = position.getLon().floatValue();

                        if (lat < minLat)
                            minLat = lat;
                        if (lat > maxLat)
                            maxLat = lat;
                        if (lon < minLong)
                            minLong = lon;
                        if (lon > maxLong)
                            maxLong = lon;

                        pts.add(new GeoPoint(lat, lon));
                    }

                    // The argument order is north, east, south, west; the example above gives (12,
                    // 25, 10, 20).
                    BoundingBox bb = new BoundingBox(maxLat, maxLong, minLat, minLong);

                    line.setPoints(pts);
                    mapView.getOverlayManager().add(line);

                    // false makes the zoom jump straight to the box, without animation.
                    mapView.zoomToBoundingBox(bb, false);

                    ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
                    locationOverlay = new ItemizedIconOverlay<OverlayItem>(
                                    items,
                                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                                        @Override
                                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                                            return false;
                                        }

                                    },
                                    _activity);

                    // pts holds one point per position in order, so index 0 and size-1 match the
                    // first and last Position. A single-position track puts both markers on the
                    // same spot.
                    if (pts.size() != 0) {
                        OverlayItem startItem = new OverlayItem("", "", pts.get(0));
                        // The start marker is a red ball turned by the first position's direction;
                        // the end marker below is a green arrow turned by the last position's
                        // direction, each direction cast to short.
                        startItem.setMarker(DrawableHelper.rotateDrawable(_activity, (short) response.body().Positions().get(0).getDirection(), R.drawable.ball_red));
                        items.add(startItem);

                        OverlayItem endItem = new OverlayItem("", "", pts.get(pts.size() - 1));
                        endItem.setMarker(DrawableHelper.rotateDrawable(_activity, (short) response.body().Positions().get(pts.size() - 1).getDirection(), R.drawable.arrow_up_green));
                        items.add(endItem);

                        locationOverlay.addItem(startItem);
                        locationOverlay.addItem(endItem);
                        mapView.getOverlays().add(locationOverlay);
                    }
                }
            }

            @Override
            public void onFailure(Call<HistoryTrack> call, Throwable t) {
                // A failed call only hides the dialog; the map keeps the state that initMap set.
                progressDialog.hide();
            }
        };

        // Runs asynchronously, and loadReport returns before either callback fires.
        call.enqueue(callback);
    }

    /**
     * Sets zoom 15 and a fixed starting centre, then builds tile providers for all four sources,
     * each redrawing the map as its tiles arrive. Only the one chosen in Settings stays as the
     * tiles overlay.
     */
    private void initMap()
    {
        // The map's own source is set here; the tiles overlay chosen below decides what is
        // actually drawn.
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        mapController.setZoom(15);

        // A fixed centre, shown until a successful response zooms the map to the track.
        GeoPoint point = new GeoPoint(56.031773, 92.955322);
        mapController.setCenter(point);

        // A reload lets go of the providers that the load before built.
        if (tileProviderYandex != null) {
            tileProviderYandex.detach();
            // All four providers are created together below, so a non-null Yandex provider implies
            // the other three exist.
            tileProviderDoubleGis.detach();
            tileProviderGoogle.detach();
            tileProviderOSM.detach();
        }

        // Yandex
        tileProviderYandex = new MapTileProviderBasic(_activity.getApplicationContext());
        tilesOverlayYandex = new YandexTilesOverlay(tileProviderYandex, _activity.getBaseContext());
        tileProviderYandex.setTileSource(new YandexMapSource());
        tileProviderYandex.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());

        // 2GIS
        tileProviderDoubleGis = new MapTileProviderBasic(_activity.getApplicationContext());
        tileProviderDoubleGis.setTileSource(new DoubleGisMapSource());
        tileProviderDoubleGis.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
        tilesOverlayDoubleGis = new TilesOverlay(tileProviderDoubleGis, _activity.getApplicationContext());
        // The 2GIS overlay is installed at once; the switch below replaces it with the chosen one,
        // 2GIS included.
        mapView.getOverlayManager().setTilesOverlay(tilesOverlayDoubleGis);

        // Google
        tileProviderGoogle = new MapTileProviderBasic(_activity.getApplicationContext());
        tileProviderGoogle.setTileSource(new GoogleMapSource());
        tileProviderGoogle.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
        tilesOverlayGoogle = new TilesOverlay(tileProviderGoogle, _activity.getApplicationContext());

        // OSM
        tileProviderOSM = new MapTileProviderBasic(_activity.getApplicationContext());
        tileProviderOSM.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        tileProviderOSM.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
        tilesOverlayOSM = new TilesOverlay(tileProviderOSM, _activity.getApplicationContext());

        // Codes 1, 2 and 3 pick Yandex, 2GIS and Google; any other value, 0 included, falls back
        // to OSM.
        switch (Settings.getInstance().getMapType()) {
            case 1: // Yandex
                mapView.getOverlayManager().setTilesOverlay(tilesOverlayYandex);
                break;
            case 2: // 2GIS
                mapView.getOverlayManager().setTilesOverlay(tilesOverlayDoubleGis);
                break;
            case 3: // Google
                mapView.getOverlayManager().setTilesOverlay(tilesOverlayGoogle);
                break;
            default:
                mapView.getOverlayManager().setTilesOverlay(tilesOverlayOSM);
                break;
        }

        mapView.invalidate();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            isVisible = true;
            if (isStarted && isVisible) {
                loadReport();
            }
        }
    }

}
