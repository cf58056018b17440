package ru.drarinia.monitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.TilesOverlay;

import ru.drarinia.api.Company;
import ru.drarinia.api.LastGPS;
import ru.drarinia.api.LastSnapshotInfo;
import ru.drarinia.api.LastValueInfo;
import ru.drarinia.api.MonitoringApiClient;
import ru.drarinia.map.DoubleGisMapSource;
import ru.drarinia.map.GoogleMapSource;
import ru.drarinia.map.YandexMapSource;
import ru.drarinia.map.YandexTilesOverlay;
import ru.drarinia.monitor.adapters.ObjectArrayAdapter;

/**
 * Shows the selected company's objects in a list and as map markers, with details of the chosen
 * one, and refreshes their last data on a timer.
 */
public final class MonitoringExActivity extends Activity {
	public static final String TAG = "MonitoringEx";
	private TextView lblTime;
	private TextView lblAddress;
	private TextView lblSpeed;
	private TextView lblDirection;
	private TextView lblSattelites;
	private TextView lblObjectName;
	private TextView lblUpdateLabel;
	private ListView objectList;
	private ImageView refreshImage;
	private ImageView settingsImage;
	private UpdateDataTask updateDataTask;
	private TableLayout infoTableSensors;
	private TableLayout infoTable;
	private Spinner lstCompanies;
	private String[] directionNames;
	private Timer timer;
	private ProgressDialog progressDialog;

	private IMapController mapController;
	private MapView mapView;
	private ObjectsOverlay<ObjectOverlayItem> locationOverlay;

	ArrayList<ObjectOverlayItem> items = new ArrayList<ObjectOverlayItem>();

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "Activity State: onCreate()");

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_monitoring);

		directionNames = getResources().getStringArray(R.array.directions);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loadObjects));

		// Получаем ссылки на элементы нашего интерфейса
		lblAddress = (TextView) findViewById(R.id.txtAddress);
		lblTime = (TextView) findViewById(R.id.txtTime);
		lblSpeed = (TextView) findViewById(R.id.txtSpeed);
		lblDirection = (TextView) findViewById(R.id.txtDirection);
		lblSattelites = (TextView) findViewById(R.id.txtSattelites);
		lblObjectName = (TextView) findViewById(R.id.txtObjectName);
		mapView = (MapView) findViewById(R.id.mapview);
		refreshImage = (ImageView) findViewById(R.id.imgRefresh);
		lblUpdateLabel = (TextView) findViewById(R.id.txtUpdateLabel);
		infoTableSensors = (TableLayout) findViewById(R.id.infoTableSensors);
		infoTable = (TableLayout) findViewById(R.id.info_table);
		infoTable.setVisibility(View.INVISIBLE);
		settingsImage = (ImageView) findViewById(R.id.imgSettings);
		lstCompanies = (Spinner) findViewById(R.id.lstCompanies);

		// Если компании еще не загружены, то закрываем приложение
		if (Settings.getInstance().getCompanies() == null) {
			finish();
			return;
		}

		// Инициализируем выпадающий список выбора компании
		ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(this, android.R.layout.simple_spinner_item, Settings.getInstance()
				.getCompanies().toArray(new Company[Settings.getInstance().getCompanies().size()]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lstCompanies.setAdapter(adapter);
		lstCompanies.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				infoTable.setVisibility(View.INVISIBLE);
				// Empties the marker list before the new company's objects load. LoadObjectsTask
				// clears it again before adding markers.
				items.clear();
				Company company = (Company) parent.getAdapter().getItem(pos);
				Settings.getInstance().setSelectedCompany(company);
				// Hidden in LoadObjectsTask.onPostExecute whether the load succeeds or fails.
				progressDialog.show();
				new LoadObjectsTask().execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		objectList = (ListView) findViewById(R.id.lstObjects);
		objectList.setClickable(true);
		objectList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adaptview, View clickedview, int position, long id) {
				ru.drarinia.api.Object object = (ru.drarinia.api.Object) objectList.getAdapter().getItem(position);
				SelectObject(object);
				((ObjectArrayAdapter) objectList.getAdapter()).notifyDataSetChanged();
			}

		});

		// Настраиваем основную карту
		mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
		mapView.setMultiTouchControls(true); // Включаем поддержку мультитача
		mapView.setBuiltInZoomControls(true); // Отображаем кнопки зуммирования
		mapController = mapView.getController();
		mapController.setZoom(15);

		refreshImage.setClickable(true);
		refreshImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one UpdateDataTask runs at a time. The same check guards onResume and the
				// timer.
				if ((updateDataTask == null) || (updateDataTask.getStatus() != AsyncTask.Status.RUNNING)) {
					updateDataTask = new UpdateDataTask();
					updateDataTask.execute();
				}
			}
		});
		settingsImage.setClickable(true);
		settingsImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MonitoringExActivity.this, SettingsActivity.class);
				startActivity(i);
			}
		});

		locationOverlay = new ObjectsOverlay<ObjectOverlayItem>(getApplicationContext(), items,
				new ItemizedIconOverlay.OnItemGestureListener<ObjectOverlayItem>() {
					@Override
					public boolean onItemLongPress(int index, ObjectOverlayItem item) {
						return false;
					}

					/*
					 * Обработчик нажатия на метку объекта на карте.
					 */
					@Override
					public boolean onItemSingleTapUp(int pos, ObjectOverlayItem item) {

						// Reads items by the overlay's tap index, which assumes items and the
						// overlay hold the same entries in the same order.
						ru.drarinia.api.Object object = items.get(pos).getObject();

						// Выбираем и отображаем информацию по этомиу объекту
						SelectObject(object);

						// Обновляем данные
						((ObjectArrayAdapter) objectList.getAdapter()).notifyDataSetChanged();

						// Выделяем соответсвующий объект в списке
						for (int i = 0; i < objectList.getAdapter().getCount(); i++) {
							if (object.getId() == ((ObjectArrayAdapter) objectList.getAdapter()).getItem(i).getId()) {
								objectList.setSelection(i);
								break;
							}
						}
						// Returning false leaves the tap unconsumed.
						return false;
					}

				});

		mapView.getOverlays().add(locationOverlay);
		/*
		 * Создаем задание на загрузку в фоновом режиме списка объектов выбранной компании и их
		 * последних данных
		 */
		new LoadObjectsTask().execute();
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		TilesOverlay tilesOverlay;
		MapTileProviderBasic tileProvider;
		// Map types 1, 2 and 3 select the sources named in the cases. Any other value falls back
		// to the default OSM tiles. The overlay that is replaced lets go of its tile provider.
		mapView.getOverlayManager().getTilesOverlay().onDetach(mapView);
		switch (Settings.getInstance().getMapType()) {
		case 1: // Yandex
			tileProvider = new MapTileProviderBasic(getApplicationContext());
			YandexTilesOverlay tilesOverlayYandex = new YandexTilesOverlay(tileProvider, getBaseContext());
			tileProvider.setTileSource(new YandexMapSource());
			mapView.getOverlayManager().setTilesOverlay(tilesOverlayYandex);
			break;
		case 2: // Double Gis
			tileProvider = new MapTileProviderBasic(getApplicationContext());
			tileProvider.setTileSource(new DoubleGisMapSource());
			TilesOverlay tilesOverlayDoubleGis = new TilesOverlay(tileProvider, getApplicationContext());
			mapView.getOverlayManager().setTilesOverlay(tilesOverlayDoubleGis);
			mapView.setTileSource(new DoubleGisMapSource());
			break;
		case 3: // Google
			tileProvider = new MapTileProviderBasic(getApplicationContext());
			tileProvider.setTileSource(new GoogleMapSource());
			tilesOverlay = new TilesOverlay(tileProvider, getApplicationContext());
			mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
			break;
		default: // OSM
			tileProvider = new MapTileProviderBasic(getApplicationContext());
			tileProvider.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
			tilesOverlay = new TilesOverlay(tileProvider, getApplicationContext());
			mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
		}
		tileProvider.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());

		// onResume also runs on return from SettingsActivity, so a changed map type takes effect
		// here and the data is refreshed at once.
		if ((updateDataTask == null) || (updateDataTask.getStatus() != AsyncTask.Status.RUNNING)) {
			updateDataTask = new UpdateDataTask();
			updateDataTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Функция для перемещения метки объекта на карте в связи с обновлением координат позиции
	 * 
	 * @param obj
	 *            - метка которого необходимо переместить.
	 */
	private void moveMarker(ru.drarinia.api.Object obj) {
		// Only objects that already have a marker are redrawn. An object without one stays off the
		// map until the next full load. Removing and re-adding puts the item at the end of the
		// overlay.
		for (int i = 0; i < locationOverlay.size(); i++) {
			ObjectOverlayItem overlayItem = locationOverlay.getItem(i);
			if (overlayItem.getObject().getId() == obj.getId()) {
				locationOverlay.removeItem(overlayItem);
				addMarker(obj);
				break;
			}
		}
	}

	/**
	 * Добавляет метку объекта на карту и перемещает ее по соответсвующим координатам.
	 * 
	 * @param obj
	 *            - объект, метку которого необходимо добавить на карту.
	 */
	private void addMarker(ru.drarinia.api.Object obj) {
		LastGPS lastGPS = null;
		List<LastValueInfo> lastValues = new ArrayList<LastValueInfo>();
		LastSnapshotInfo lastSnapshot = null;
		// Получаем последние сохраненные координаты объекта
		for (LastSnapshotInfo snapshot : Settings.getInstance().getLastSnapshotList()) {
			if (snapshot.getLastGPS().getObjectId() == obj.getId()) {
				lastGPS = snapshot.getLastGPS();
				lastValues = snapshot.getLastValues();
				lastSnapshot = snapshot;
				break;
			}
		}
		int iconId = R.drawable.ball_grey;
		if (lastGPS != null) {
			Date now = new Date();

			boolean isLastGps = false;
			boolean isLastVal = false;

			Date deviceDate = lastGPS.getDeviceTime();
			// Если время устройства отличается более чем на 10 минут от текущего времени
			// то считаем, что все погоды просрочены
			if ((now.getTime() - deviceDate.getTime()) / (1000 * 60) > 10) {
				isLastGps = true;
			}

			// Если хотя бы одно из показаний датчиков передавалось в течении 10 минут,
			// то считаем, что все в порядке
			for (LastValueInfo val : lastValues) {
				Date valDeviceDate = val.getDeviceTime();
				if ((now.getTime() - valDeviceDate.getTime()) / (1000 * 60) <= 10L) {
					isLastVal = true;
				}
			}

			boolean isOffline = false;
			// Если последнее устройство было на связи 10 минут назад, то объект "Не в сети"
			if ((now.getTime() - lastGPS.getLastConnectionTime().getTime()) / (1000 * 60) > 10) {
				isOffline = true;
			}

			// Выбираем соответсвующую икнонку объекта
			switch (lastSnapshot.getState()) {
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

			// The integer GeoPoint constructor takes microdegrees, so 55.751244 becomes 55751244.
			// The cast truncates toward zero.
			GeoPoint point = new GeoPoint((int) (lastGPS.getLat() * 1E6), (int) (lastGPS.getLon() * 1E6));
			// Each call recenters the map on this object, so a pass over all objects ends centred
			// on the last one that has data.
			mapController.setCenter(point);

			ObjectOverlayItem overlayItem = new ObjectOverlayItem(obj, point);
			// The icon is turned by the heading in degrees.
			overlayItem.setMarker(rotateDrawable(lastGPS.getDirection(), iconId));
			locationOverlay.addItem(overlayItem);
		}
	}

	/**
	 * Функция выбора объекта мониторинга и отображения информации по нему в таблице с информационным
	 * блоком.
	 * 
	 * @param object
	 *            - объект, который необходимо выбрать и показать по нему информацию в информационном
	 *            блоке.
	 */
	protected void SelectObject(ru.drarinia.api.Object object) {
		infoTable.setVisibility(View.VISIBLE);
		Settings.getInstance().setSelectedObject(object);
		moveMapToObject(object);
		showObjectInfo(object);
	}

	private void moveMapToObject(ru.drarinia.api.Object object) {
		for (LastSnapshotInfo snapshot : Settings.getInstance().getLastSnapshotList()) {
			if (snapshot.getLastGPS().getObjectId() == object.getId()) {
				mapController.animateTo(new GeoPoint(snapshot.getLastGPS().getLat(), snapshot.getLastGPS().getLon()));
				break;
			}
		}
	}

	/**
	 * Функция для отображения на экране информации по выбранному объекту. Если объект не выбран,
	 * ничего не делает.
	 * 
	 * @param object
	 *            - объект, по которому необходимо отобразить информацию, или null.
	 */
	private void showObjectInfo(ru.drarinia.api.Object object) {

		if (object == null) {
			return;
		}
		lblObjectName.setText(object.toString());
		infoTableSensors.removeAllViews();
		LastSnapshotInfo lastInfo = null;
		// Пытаемся найти наиболее свежие данные переданные об этом объекте
		for (LastSnapshotInfo snapshot : Settings.getInstance().getLastSnapshotList()) {
			if (snapshot.getLastGPS().getObjectId() == object.getId()) {
				lastInfo = snapshot;
				break;
			}
		}

		// Without a snapshot only the name and the cleared sensor table change. The other labels
		// keep their previous text.
		if (lastInfo == null) {
			return;
		}

		// Отображаем адрес устройства, если он есть.
		if ((lastInfo.getLastGPS().getAddress() == null) || (lastInfo.getLastGPS().getAddress().isEmpty())) {
			lblAddress.setVisibility(View.INVISIBLE);
		} else {
			lblAddress.setVisibility(View.VISIBLE);
			lblAddress.setText(lastInfo.getLastGPS().getAddress());
		}

		// Отображаем скорость устройства
		lblSpeed.setText(String.valueOf(lastInfo.getLastGPS().getSpeed()) + " " + getResources().getString(R.string.km));

		// Отображаем направление устройства
		lblDirection.setText(directionNames[lastInfo.getLastGPS().getDirection() / 45]);

		// Отображаем количество видимых спутников
		lblSattelites.setText(String.valueOf(lastInfo.getLastGPS().getSattelites()) + " " + getResources().getString(R.string.quantity));

		// Преобразуем формат даты для того, чтобы все клиенты отображали дату одинаково
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
		lblTime.setText(dateFormatGmt.format(lastInfo.getLastGPS().getLastConnectionTime()));

		// Выводим на форму список всех текущих показаний датчиков объекта (может быть пустым)
		for (LastValueInfo lastValue : lastInfo.getLastValues()) {
			TextView nameTextView = new TextView(this);
			nameTextView.setText(lastValue.getName());
			nameTextView.setTextColor(getResources().getColor(R.color.textColor));
			nameTextView.setTextSize(11.0f);
			nameTextView.setPadding(7, 3, 3, 3);

			TextView valueTextView = new TextView(this);
			valueTextView.setText(lastValue.getValue() + " " + lastValue.getUnits());
			valueTextView.setTextColor(getResources().getColor(R.color.textColor));
			valueTextView.setTextSize(11.0f);
			valueTextView.setPadding(3, 3, 3, 3);

			TableRow newTableRow = new TableRow(this);
			infoTableSensors.addView(newTableRow);
			newTableRow.addView(nameTextView);
			newTableRow.addView(valueTextView);
		}
	}

	/**
	 * Функция для зуммирования карты так, чтобы все объекты были видны на ней. Используется для
	 * первичной инициализации карты, когда в первый раз загружается список объектов и осуществляется
	 * их отметка на карте.
	 */
	private void zoomToSpan() {
		int maxLat = Integer.MIN_VALUE;
		int minLat = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;

		// Получаем "крайние" точки координат объектов.
		for (LastSnapshotInfo snapshot : Settings.getInstance().getLastSnapshotList()) {
			maxLat = Math.max((int) (snapshot.getLastGPS().getLat() * 1E6), maxLat);
			minLat = Math.min((int) (snapshot.getLastGPS().getLat() * 1E6), minLat);
			maxLon = Math.max((int) (snapshot.getLastGPS().getLon() * 1E6), maxLon);
			minLon = Math.min((int) (snapshot.getLastGPS().getLon() * 1E6), minLon);
		}

		// Spans and centre are in microdegrees: latitudes 55.70 and 55.80 give a span of 100000
		// and a centre of 55750000. For real coordinates the sums stay within int range before
		// halving.
		mapController.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
		mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
	}

	/**
	 * Функция для изменения угла поворота картинки
	 * 
	 * @param angle
	 *            - угол поворота в градусах
	 * @param res
	 *            - идентификатор ресурса картинки
	 * @return Drawable object
	 */
	public BitmapDrawable rotateDrawable(short angle, int res) {
		return DrawableHelper.rotateDrawable(this, angle, res);
	}

	/**
	 * Класс для обновления данных о объектах мониторинга
	 */
	class UpdateDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lblUpdateLabel.setVisibility(View.VISIBLE);
			lblUpdateLabel.setBackgroundColor(getResources().getColor(R.color.updateSuccess));
			lblUpdateLabel.setText(getResources().getString(R.string.updating));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Runs off the UI thread. Results reach the screen only through onPostExecute.
				List<LastSnapshotInfo> lastData = MonitoringApiClient.getLastDataInfo(Settings.getInstance().getApiKey(), Settings.getInstance()
						.getObjects());
				Settings.getInstance().setLastSnapshotList(lastData);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The snapshot list is replaced only after a successful request, so on failure the
			// previous data and markers stay on screen.
			if (result == false) {
				lblUpdateLabel.setVisibility(View.VISIBLE);
				lblUpdateLabel.setBackgroundColor(getResources().getColor(R.color.updateError));
				lblUpdateLabel.setText(getResources().getString(R.string.updateError));
			} else {
				lblUpdateLabel.setVisibility(View.INVISIBLE);

				// Обновляем информационный блок по выбранному объекту
				ru.drarinia.api.Object object = Settings.getInstance().getSelectedObject();
				if (object != null) {
					moveMapToObject(object);
					showObjectInfo(object);
				}

				// Обновляем список объектов
				if (objectList.getAdapter() != null) {
					((ObjectArrayAdapter) objectList.getAdapter()).notifyDataSetChanged();
				}

				// Перемещаем метки объектов на своих следующих координатах
				// The map keeps its centre: addMarker's centring is for a full load.
				IGeoPoint center = mapView.getMapCenter();
				for (ru.drarinia.api.Object obj : Settings.getInstance().getObjects()) {
					moveMarker(obj);
				}
				mapController.setCenter(center);
				mapView.invalidate();
			}
		}
	}

	/**
	 * Periodic trigger for UpdateDataTask. It skips a tick while an update is still running.
	 */
	public class UpdateTimerTask extends TimerTask {
		@Override
		public void run() {
			if ((updateDataTask == null) || (updateDataTask.getStatus() != AsyncTask.Status.RUNNING)) {
				// This runs on the Timer thread, but an AsyncTask must be started on the UI
				// thread. The handler was created with the activity, so posting to it moves the
				// start onto the UI thread.
				handler.post(runnable);
			}
		}

		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				updateDataTask = new UpdateDataTask();
				updateDataTask.execute();
			}
		};
	}

	/**
	 * Loads the selected company's objects and then their last data. A failure in either step
	 * shows the error label and starts no timer.
	 */
	class LoadObjectsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Needs a selected company. Without one the call throws, and the load reports
				// failure.
				List<ru.drarinia.api.Object> objects = MonitoringApiClient.getObjects(Settings.getInstance().getApiKey(), Settings
						.getInstance().getSelectedCompany().getId());
				Settings.getInstance().setObjects(objects);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

			try {
				// Requests last data for the objects just stored above, so the snapshots belong to
				// the same company.
				List<LastSnapshotInfo> lastData = MonitoringApiClient.getLastDataInfo(Settings.getInstance().getApiKey(), Settings.getInstance()
						.getObjects());
				Settings.getInstance().setLastSnapshotList(lastData);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.hide();
			if (result == false) {
				lblUpdateLabel.setVisibility(View.VISIBLE);
				lblUpdateLabel.setBackgroundColor(getResources().getColor(R.color.updateError));
				lblUpdateLabel.setText(getResources().getString(R.string.updateError));
			} else {

				// Наполняем список объектов на форме
				ObjectArrayAdapter adapter = new ObjectArrayAdapter(MonitoringExActivity.this, R.layout.row_listview_item_object, Settings
						.getInstance().getObjects().toArray(new ru.drarinia.api.Object[Settings.getInstance().getObjects().size()]));
				objectList.setAdapter(adapter);

				// Отмечаем все объекты на карте
				items.clear();
				for (ru.drarinia.api.Object obj : Settings.getInstance().getObjects()) {

					addMarker(obj);
				}
				mapView.invalidate();

				// Applied after the markers are added, so it overrides the centring done by each
				// addMarker call.
				zoomToSpan();

				// A new load replaces the timer of the previous one, so updates keep to one per period.
				if (timer != null)
					timer.cancel();
				timer = new Timer();
				// The period is in seconds: 30 gives 30000 ms. A delay of 0 starts an update at
				// once. Timer rejects a period of zero or less with IllegalArgumentException.
				timer.schedule(new UpdateTimerTask(), 0, Settings.getInstance().getUpdatePeriod() * 1000);
			}
		}
	}
}
