/*
 * Shows a vehicle's position on an AMap map and lets the user navigate to it. onCreate reads the
 * position from the launching intent as GPS coordinates, converts it to map coordinates, marks it
 * and centres the camera. It then prepares a one-shot location client and asks for any missing
 * location permissions. A tap on the navigation view starts a single fix, and the listener stops
 * the client and hands the current and marker positions to NavigationUtils. The MapView receives
 * the activity's lifecycle calls, and other taps open the settings or payment screens or close the
 * activity.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

public class CarPositionActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    private MapView mapView;
    private AMap map;
    String intentLatitude, intentLongitude,    currentLatitude, currentLongitude,city;


    /**
     * Converted vehicle position, set once in onCreate and read as the navigation destination, so
     * onCreate must run before any fix arrives.
     */
    private LatLng markerPosition;

    public AMapLocationClient locationClient;// 声明AMapLocationClient类对象
    public AMapLocationClientOption locationOption = null;// 声明定位参数
    /**
     * Receives the result of each startLocation call. Error code 0 means a successful fix; any
     * other code is only logged and nothing is launched.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    int locationType = amapLocation.getLocationType();
                    /*
                     * 以下只列举部分获取经纬度相关的结果信息 更多结果信息可查看本类说明文档
                     */
                    currentLatitude = String.valueOf(amapLocation.getLatitude());
                    // 纬度
                    currentLongitude = String.valueOf(amapLocation.getLongitude());
                    // 经度

                    city = amapLocation.getCity();

                    // Stops the client before launching so one tap yields one navigation request;
                    // the coordinates are parsed back from the strings just stored.
                    locationClient.stopLocation();
                    launchNavigation(Double.parseDouble(currentLatitude), Double.parseDouble(currentLongitude), markerPosition.latitude, markerPosition.longitude);
                } else {
                    // 定位失败,
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    public CarPositionActivity() {
        // 创建后未被使用的消息处理器
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_position);
        //绑定黄油刀注解
        ButterKnife.bind(this);
        // Both extras are expected as decimal strings, such as "30.5", since they are parsed into
        // doubles below.
        intentLatitude = getIntent().getStringExtra("latitude");
        intentLongitude = getIntent().getStringExtra("longitude");
        mTitle.setText("车辆定位");
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        // On first creation the map is obtained and zoomed to level 15; the camera move further
        // down replaces this view.
        if (map == null) {
            map = mapView.getMap();
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(15);
            map.moveCamera(cameraUpdate);
        }
        // Looks up the GPS source type by enum name, so the intent coordinates are treated as raw
        // GPS and converted once into map coordinates.
        CoordinateConverter.CoordType type = CoordinateConverter.CoordType.valueOf("GPS");
        LatLng latLng = new LatLng(new Double(intentLatitude), new Double(intentLongitude));
        markerPosition = convertCoordinate(latLng, type);
        map.addMarker(new MarkerOptions().position(markerPosition).icon(BitmapDescriptorFactory.fromResource(R.mipmap.userposition)));

        // Centres on the vehicle at zoom 18, tilted 30 degrees, with bearing 0 so north points up.
        CameraUpdate cameraUpdateFactory = CameraUpdateFactory.newCameraPosition(new CameraPosition(markerPosition, 18, 30, 0));
        map.moveCamera(cameraUpdateFactory);
        // The client is set up before permissions are checked, and no fix is requested until the
        // navigation view is tapped.
        initLocation();
        checkPermissions();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle method passes the call on to the MapView after the activity's own
        // handling.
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

    //设置
    @OnClick(R.id.setting)
    void setting() {
        startActivity(new Intent(this, UnbindGPSActivity.class));
    }

    //缴费
    @OnClick(R.id.payment)
    void payment() {
        startActivity(new Intent(this, RechargeActivity.class));
    }

    //导航
    @OnClick(R.id.linear)
    void navigation() {
        // The result arrives later in locationListener; each tap gives one fix and, if it
        // succeeds, one navigation launch. No client could be made: the tap does nothing.
        if (locationClient != null) locationClient.startLocation();
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    /**
     * CoordinateConverter 这个工具类一般情况下只需要使用一次，在调用一次
     * CoordinateConverter.convert(), 即可完成向高德坐标的转换。不可进行多次转换，这样逻辑上是错误
     * 的，是没有意义的
     */

    private LatLng convertCoordinate(LatLng coord, CoordinateConverter.CoordType type) {
        // Builds a fresh converter on each call, so each input is converted exactly once from the
        // given type.
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(type);
        converter.coord(coord);
        return converter.convert();
    }

    /**
     * 启动导航
     */
    private void launchNavigation(double startLatitude, double startLongitude, double endLatitude,
                                  double endLongitude) {

        // city comes from the latest successful fix and is passed to the navigation helper
        // together with the start and end labels.
        NavigationUtils.openNavigation(this, startLatitude, startLongitude, "起点",
                endLatitude, endLongitude, "终点", city);
    }

    /**
     * Creates the location client with the application context and configures it for a single
     * low-power fix per start. If construction throws, the method returns early and locationClient
     * stays null, which navigation checks before use.
     */
    public void initLocation() {
        //初始化client
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否只定位一次,默认为false
        locationOption.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);

    }

    /**
     * Gathers every location-related permission not yet granted; for example, only
     * FOREGROUND_SERVICE is listed if both location permissions are already granted. When the list
     * is non-empty it shows an explanation dialog and returns false, and the request itself, with
     * request code 3, runs only after the user presses the dialog button. With nothing missing it
     * returns true and shows nothing.
     */
    private boolean checkPermissions() {
        final List<String> permissionList = new ArrayList<>();
        // 在这里我们通过判断权限使用于app中满足权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.FOREGROUND_SERVICE);
        }
        if (!permissionList.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("APP被禁止访问定位，将不能正常使用定位功能，如导航服务，如果需要使用，请授权定位权限");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(CarPositionActivity.this, permissionList.toArray(new String[permissionList.size()]), 3);
                }
            });
            builder.show();
            return false;
        }
        return true;
    }
}
