/*
 * Plays back a vehicle's recorded route on a map. onCreate picks the source: a GPS vehicle
 * (non-empty MyApplication.imei, vehicleType "1") posts a date range to the GPS history endpoint,
 * and any other vehicle posts a trajectory id. Either response fills trackPoints and pathPoints
 * index for index, draws the route and its start and end markers, sets the seek bar's maximum to
 * the point count and starts playback. Message 2 on progressHandler advances the seek bar one step
 * a second, and each progress change sets currentIndex and sends message 1, which moves the car
 * marker and refreshes speed, mileage and state.
 */
package com.ixlarex.xddiandong.acrivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.HistoricalList;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.mapsdk.SdkLoader;
import app.core.net.http.HttpResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoricalActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener {

	private MapView mapView;
	private AMap aMap;
	private Marker endMarker;
	/**
	 * The single moving car marker; message 1 destroys the previous one before adding the next, so
	 * only one is on the map.
	 */
	private Marker carMarker;
	String trajectoryId;
	private Runnable progressRunnable;
	/**
	 * Index into trackPoints and pathPoints of the point being shown, set from the seek bar as
	 * progress minus one, so progress 1 to max maps to 0 to size-1.
	 */
	int currentIndex;
	@Bind(R.id.title) TextView mTitle;
	@Bind(R.id.speed)TextView mSpeed;
	@Bind(R.id.mileage)TextView mMileage;
	@Bind(R.id.state)TextView mState;
	/**
	 * Parsed points in response order. The response handlers add to it and message 1 reads from
	 * it, so every index read must be below its size.
	 */
	private List<HistoricalList> trackPoints = null;
	/**
	 * Map positions for the route, one per entry of trackPoints at the same index; for GPS history
	 * they are already converted, which the mileage sum in message 1 relies on.
	 */
	List<LatLng> pathPoints = new ArrayList<>();
	@Bind(R.id.seekbar)SeekBar processBar;
	/**
	 * Main-thread handler used only to delay the next playback step by one second.
	 */
	private Handler delayHandler = new Handler();
	/**
	 * Metres travelled up to currentIndex, recomputed from zero on every GPS-branch update.
	 */
	private float totalMileage = 0.0f;
	String startTime,endTime;
	int gpsPosition;
	@Bind(R.id.xiaodao_car)ImageView xiaodao_car;

	/**
	 * Runs a single point through the map SDK's CoordinateConverter from the given source system
	 * into the map's coordinates; a new converter is built per call, so nothing carries over
	 * between points.
	 */
	private LatLng convertCoordinate(LatLng latLng, CoordinateConverter.CoordType type) {
		CoordinateConverter converter = new CoordinateConverter(this);
		converter.from(type);
		converter.coord(latLng);
		return converter.convert();
	}


    /**
     * Requests GPS history for MyApplication.imei between the two times, sending the session's
     * authorization header first. On result "1" it parses positions and converts each from GPS
     * before drawing; any other result shows the server's message. Loading is dismissed on every
     * path, including parse errors.
     */
    private void loadHistoryByDate(String startTime, String endTime) {
        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());
        HttpClient.post(
                ApiUrls.GPS_HISTORY,
                buildDateRangeParams(startTime, endTime),
                new HttpCallbacks.ResponseCallback() {
					@Override
					public void onError(HttpResponse response, Exception error) {
						AdManager.dismissLoading();
						Toast.makeText(HistoricalActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String responseBody) {
                            System.out.println("GPS历史轨迹:" + responseBody);
                            try {
                                // Starts the point list empty so its indexes match this response's
                                // positions.
                                trackPoints.clear();
                                ArrayList<MarkerOptions> markerList = new ArrayList<>();
                                JSONObject jsonObj = new JSONObject(responseBody);
                                String result = jsonObj.getString("result");
								if(result.equals("1")){
									if (jsonObj.getString("result").equals("1")) {
										JSONArray jsonArray = jsonObj
												.getJSONArray("positions");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject object = jsonArray
													.getJSONObject(i);
											String Speed = object
													.getString("speed");
											String latitude = object
													.getString("latitude");
											String longitude = object
													.getString("longitude");
											HistoricalList hist = new HistoricalList();
											hist.setLatitude(latitude);
											hist.setLongitude(longitude);
											hist.setSpeed(Speed);
											hist.setMileage("0");
											trackPoints.add(hist);

											// Looks up the GPS constant by its enum name; each
											// point is converted so the line, markers and mileage
											// share one coordinate system.
											CoordinateConverter.CoordType type = CoordinateConverter.CoordType
													.valueOf("GPS");
											LatLng srcLatLng = new LatLng(
													Double.parseDouble(latitude),
													Double.parseDouble(longitude));
											LatLng targetLatLng = convertCoordinate(srcLatLng, type);
											pathPoints.add(targetLatLng);

											MarkerOptions markerOptions = new MarkerOptions();
											markerOptions
													.position(targetLatLng)
													.visible(false)
													.draggable(false)
													.icon(BitmapDescriptorFactory
															.fromResource(R.mipmap.qidian))
													.anchor(0.5f, 0.5f);
											markerList.add(markerOptions);
										}
										aMap.addPolyline((new PolylineOptions())
												.addAll(pathPoints).width(10f)
												.color(HistoricalActivity.this.getResources()
														.getColor(R.color.blue)));
										// With no positions, get(0) throws, and the catch ends
										// loading before the seek bar and playback are set up.
										aMap.addMarker(new MarkerOptions()
												.position(pathPoints.get(0))
												.icon(BitmapDescriptorFactory
														.fromResource(R.mipmap.qidian)));
										MarkerOptions endMarkerOptions = new MarkerOptions();
										endMarkerOptions
												.position(pathPoints.get(trackPoints
														.size() - 1))
												.visible(true)
												.draggable(false)
												.icon(BitmapDescriptorFactory
														.fromResource(R.mipmap.zhong))
												.anchor(0.5f, 0.5f);
										endMarker = aMap
												.addMarker(endMarkerOptions);

										// Adds the hidden per-point markers; true asks the map to
										// move the camera to take them in, so the view frames the
										// route.
										aMap.addMarkers(markerList, true);

										// One seek bar step per point: with 5 points the max is 5,
										// progress 1 to 5 shows indexes 0 to 4, and progress 0
										// shows nothing.
										processBar.setMax(trackPoints.size());
										processBar
												.setOnSeekBarChangeListener(HistoricalActivity.this);
										// Each run sends message 2 again, and message 2 posts this
										// runnable after a second, so playback keeps going until
										// the bar reaches its maximum.
										progressRunnable = new Runnable() {

											@Override
											public void run() {
												progressHandler
														.sendMessage(Message
																.obtain(
																		progressHandler,
																		2));

											}
										};

										// The thread only sends the first message 2; the handler
										// processes it on the main thread, where the seek bar and
										// map are changed.
										new Thread(playbackRunnable).start();
									}
								}else {
									// For any result other than "1", the server's message text is
									// shown as a toast.
									Toast.makeText(HistoricalActivity.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
								}
								AdManager.dismissLoading();
							} catch (Exception e) {
								e.printStackTrace();
								AdManager.dismissLoading();
							}
						}
				});
    }
	
    /**
     * Requests one stored trajectory by trajectoryId with the session's authorization header.
     * Unlike the GPS history path, points are read from a JSON string held in
     * trajectoryMessage.dataJson, use the key "Speed", carry their own mileage and are plotted as
     * given without conversion. The drawing and playback setup that follows matches
     * loadHistoryByDate.
     */
    private void loadTrajectory() {
        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());
        HttpClient.post(
                ApiUrls.TRAJECTORY,
                buildTrajectoryParams(),
                new HttpCallbacks.ResponseCallback() {
					@Override
					public void onError(HttpResponse response, Exception error) {
						AdManager.dismissLoading();
						Toast.makeText(HistoricalActivity.this.getApplicationContext(), "操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String responseBody) {
						ArrayList<MarkerOptions> markerList = new ArrayList<MarkerOptions>();
						System.out
								.println("获取轨迹信息数据1" + responseBody);
						try {
							// optJSONObject gives null when trajectoryMessage is missing; it is
							// only dereferenced when result is "1".
							JSONObject object = new JSONObject(responseBody);
							String result = object.getString("result");
							JSONObject trajectoryMessage = object
									.optJSONObject("trajectoryMessage");
							if (result.equals("1")) {
								String dataJson = trajectoryMessage
										.getString("dataJson");
								Log.i("斜杠数据 ", dataJson);
								// dataJson is itself JSON text, so it is parsed a second time into
								// an array.
								JSONArray array = new JSONArray(
										dataJson);
								for (int i = 0; i < array.length(); i++) {
									JSONObject datajson = array
											.getJSONObject(i);
									String Speed = datajson
											.getString("Speed");
									String latitude = datajson
											.getString("latitude");
									String longitude = datajson
											.getString("longitude");
									// Mileage comes from the server here, and message 1 shows it
									// directly instead of summing distances.
									String mileage = datajson.getString("mileage");

									HistoricalList hist = new HistoricalList();
									hist.setLatitude(latitude);
									hist.setLongitude(longitude);
									hist.setSpeed(Speed);
									hist.setMileage(mileage);
									trackPoints.add(hist);

									LatLng point = new LatLng(
											Double.parseDouble(latitude),
											Double.parseDouble(longitude));
									pathPoints.add(point);

									MarkerOptions markerOptions = new MarkerOptions();
									markerOptions
											.position(new LatLng(
													Double.parseDouble(latitude),
													Double.parseDouble(longitude)))
											.visible(false).draggable(false)
											.icon(BitmapDescriptorFactory
													.fromResource(R.mipmap.qidian))
											.anchor(0.5f, 0.5f);
									markerList.add(markerOptions);
								}

								aMap.addPolyline((new PolylineOptions())
										.addAll(pathPoints).width(10f)
										.color(HistoricalActivity.this.getResources()
												.getColor(R.color.blue)));

								aMap.addMarker(new MarkerOptions()
										.position(pathPoints.get(0))
										.icon(BitmapDescriptorFactory
												.fromResource(R.mipmap.qidian)));
								MarkerOptions endMarkerOptions = new MarkerOptions();
								endMarkerOptions
										.position(pathPoints.get(trackPoints.size() - 1))
										.visible(true)
										.draggable(false)
										.icon(BitmapDescriptorFactory
												.fromResource(R.mipmap.zhong))
										.anchor(0.5f, 0.5f);
								endMarker = aMap.addMarker(endMarkerOptions);

								aMap.addMarkers(markerList, true);

								processBar.setMax(trackPoints.size());
								processBar.setOnSeekBarChangeListener(HistoricalActivity.this);
								progressRunnable = new Runnable() {

									@Override
									public void run() {
										progressHandler.sendMessage(Message
												.obtain(progressHandler, 2));

									}
								};

								new Thread(playbackRunnable).start();
							} else {
									ToastUtils.showToast(HistoricalActivity.this, object.getString("message"));

							}
							AdManager.dismissLoading();
						} catch (Exception e) {
							e.printStackTrace();
							AdManager.dismissLoading();
						}
					}
				});
    }
	/**
	 * Body for the trajectory request; trajectoryId comes from the intent in onCreate.
	 */
	public Map<String, String> buildTrajectoryParams() {
		Map<String, String> params = new HashMap<>();
		params.put("trajectoryId", trajectoryId);
		return params;
	}

	/**
	 * Body for GPS history: the vehicle's IMEI plus the start and end times as passed in.
	 */
	public Map<String, String> buildDateRangeParams(String startTime, String endTime) {
		Map<String, String> params = new HashMap<>();
		params.put("imei", MyApplication.imei);
        params.put("startDate", startTime);
        params.put("endDate", endTime);
		return params;
	}
	/**
	 * Bound by ButterKnife to the title bar's left view; closes the screen.
	 */
	@OnClick(R.id.title_left)
	void left(){
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historcal);
		ButterKnife.bind(this);
		mTitle.setText("车辆轨迹");
		mapView = (MapView) findViewById(R.id.map);// 获取地图控件引用
		// MapView must receive onCreate with the saved state before getMap is used below; the
		// lifecycle overrides further down forward the other callbacks.
		mapView.onCreate(savedInstanceState); // 创建地图
		AdManager.showLoading("正在加载",this);
		// Uses the same test as message 1, so the load source and the marker handling agree;
		// equals is called on vehicleType, so it must be non-null here.
		if(MyApplication.imei != null && !MyApplication.imei.equals("")&& MyApplication.vehicleType.equals("1")) { // gps车辆
			startTime = getIntent().getStringExtra("startTime");
		   endTime = getIntent().getStringExtra("endTime");
		   // gpsPosition is passed as its own default, so it stays 0 when the extra is absent.
		   gpsPosition = getIntent().getIntExtra("gpsposition", gpsPosition);
			loadHistoryByDate(startTime,endTime);  // 历史轨迹 ；
		}else {
			trajectoryId = getIntent().getStringExtra("trajectoryId");
			loadTrajectory();  // 斜杠轨迹
		}
		// The response handlers add to this list, so it must exist by the time a response arrives.
		trackPoints = new ArrayList<>();
		// aMap is fetched once and shared with the response handlers and progressHandler; zoom
		// level 15 is set before any route is drawn.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
		}

		try {
			// Exceptions from the SDK loader are only printed, so the screen still opens if it
			// fails.
			SdkLoader.getInstance(getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads the car picture from MyApplication.carImageUrl and shows the bundled image until
		// it arrives.
		RequestCreator requestCreator = Picasso.get().load(MyApplication.carImageUrl);//加载网络图片

		requestCreator.placeholder(R.mipmap.car_home_horizontal);//图片加载前显示
		requestCreator.into(xiaodao_car);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	/**
	 * Created during construction on the main thread, so both messages are handled there. What 1
	 * redraws the car at currentIndex; what 2 advances the seek bar one step and schedules the
	 * next step a second later.
	 */
	final Handler progressHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Removes the previous car marker so only one is on the map.
					if (carMarker != null) {
						carMarker.destroy();
					}
					MarkerOptions markerOption = new MarkerOptions();
					CoordinateConverter.CoordType type = CoordinateConverter.CoordType.valueOf("GPS");
					// This branch is chosen as in onCreate and converts each point from GPS, like
					// the drawn route.
					if (MyApplication.imei != null && !MyApplication.imei.equals("") && MyApplication.vehicleType.equals("1")) {
						String lat = trackPoints.get(currentIndex).getLatitude();
						String lng = trackPoints.get(currentIndex).getLongitude();

						LatLng srcLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
						LatLng targetLatLng = convertCoordinate(srcLatLng, type);

						markerOption
								.position(targetLatLng)
								.visible(true)
								.draggable(false)
								.icon(BitmapDescriptorFactory
										.fromResource(R.mipmap.userposition))
								.anchor(0.5f, 0.5f);

						// At the first point nothing has been travelled.
						if (currentIndex == 0) {
							mMileage.setText("0.0KM");
						} else {
							// Sums the straight-line lengths in meters of the segments up to the
							// shown point (pathPoints holds them converted), so a jump or a drag
							// back shows the distance to that point.
							totalMileage = 0.0f;
							// For currentIndex 2 it adds the lengths from 0 to 1 and from 1 to 2;
							// a total of 1234 m shows as 1.2KM.
							for (int i = 1; i <= currentIndex; i++) {
								float singleLength = AMapUtils.calculateLineDistance(pathPoints.get(i - 1), pathPoints.get(i));
								totalMileage += singleLength;
							}

							DecimalFormat df = new DecimalFormat("0.0");
							String total = df.format(totalMileage / 1000);					//保留小数后面的几位
							mMileage.setText(String.valueOf(total + "KM"));
						}

						if (Float.valueOf(trackPoints.get(currentIndex).getSpeed()) > 0) {
							mState.setText("骑行中");
						} else {
							mState.setText("静止中");
						}
						// Speed is rounded to a whole number, so 12.6 shows as 13km/h.
						DecimalFormat df = new DecimalFormat("0");//设置保留位数
						double speeds = Double.parseDouble(trackPoints.get(currentIndex).getSpeed());
						mSpeed.setText(df.format(speeds) + "km/h");
					} else {
						// At the last point the stored speed and mileage are not shown: the state
						// reads stationary and the speed reads 0 without a unit.
						if (currentIndex + 1 == trackPoints.size()) {
							mState.setText("静止中");
							mSpeed.setText("0");
						} else {
							mSpeed.setText(trackPoints.get(currentIndex).getSpeed() + "km/h");
							DecimalFormat df = new DecimalFormat("0.0");
							// Server mileage is shown with one decimal; it must parse as a number
							// or the handler throws.
							double miles = Double.parseDouble(trackPoints.get(currentIndex).getMileage());
							mMileage.setText(String.valueOf(df.format(miles) + "KM"));
							if (Float.valueOf(trackPoints.get(currentIndex).getSpeed()) > 0) {
								mState.setText("骑行中");
							} else {
								mState.setText("静止中");
							}
						}
						String lat = trackPoints.get(currentIndex).getLatitude();
						String lng = trackPoints.get(currentIndex).getLongitude();
						markerOption
								.position(new LatLng(Double.parseDouble(lat),
										Double.parseDouble(lng)))
								.visible(true)
								.draggable(false)
								.icon(BitmapDescriptorFactory
										.fromResource(R.mipmap.userposition))
								.anchor(0.5f, 0.5f);
					}
					carMarker = aMap.addMarker(markerOption);
					System.out.println("走了3");
					break;
				case 2:
					// Reads the bar's current progress, so a user drag changes where playback
					// continues from.
					int progress = processBar.getProgress();
					// At the maximum no further step is scheduled, which ends the loop.
					if (progress != processBar.getMax()) {
						progress = progress + 1;
						processBar.setProgress(progress);
						// progressRunnable sends message 2 again after about a second, giving one
						// point per second.
						delayHandler.postDelayed(progressRunnable, 1000);
					}
					break;
			}
		}

		;
	};

	/**
	 * Started on a background thread by the response handlers; it only hands the first message 2
	 * to the main-thread handler.
	 */
	Runnable playbackRunnable = new Runnable() {

		@Override
		public void run() {
			android.os.Message message = new android.os.Message();
			message.what = 2;
			progressHandler.sendMessage(message);
			System.out.println("走了2");
		}
	};

	/**
	 * Runs for both user drags and the setProgress calls from playback, so each playback step also
	 * moves the car.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 maps to no point and is ignored.
		if (progress != 0) {
			currentIndex = progress-1;
			android.os.Message moveMessage = new android.os.Message();
			moveMessage.what = 1;
			progressHandler.sendMessage(moveMessage);
		}
	}

	/**
	 * Drag start and end need no action, since onProgressChanged already handles each change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
