/*
 * Shows a vehicle map page in a WebView and, when asked, takes one device position fix, then
 * either shows that fix on the page or starts routing between it and the point passed in the
 * launching intent. The locate and navigate buttons set pendingAction, then go through a
 * permission check, a location-service check and possibly the settings screen before
 * startLocationUpdates registers the listener. onRequestPermissionsResult and onActivityResult
 * resume that same chain through request codes 1 and 2. The first fix reaches onLocationResult,
 * which geocodes the city, stores the position as text, acts on pendingAction and unregisters the
 * listener. Navigation prefers the AMap app and falls back to Baidu's web route page, converting
 * coordinates with wgs84ToGcj02 and a further Baidu offset step.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;

import java.io.File;
import java.util.List;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class CarWebActivity extends BaseActivity {


    @Bind(R.id.webview)
    WebView webview;

    /**
     * Holds the latest fix as decimal text and reads "0.0" until the first onLocationResult.
     * Navigation parses it back to a double.
     */
    String currentLatitude = "0.0";//当前纬度

    String currentLongitude = "0.0";//当前经度

    /**
     * Non-null only between startLocationUpdates and a successful stopLocationUpdates. Nulling it
     * there makes a second stop call do nothing.
     */
    LocationManager locationManager;

    /**
     * Filled in onCreate from the intent's "latitude" and "longitude" extras. Navigation parses
     * both with Double.parseDouble, which throws on null or non-numeric text, so the caller must
     * supply numeric strings.
     */
    String startLatitude;//起点纬度
    String startLongitude;//起点经度


    /**
     * Set from the first geocoder result's locality. It stays null if geocoding fails or finds
     * nothing, and it is passed as the region of the Baidu route URL.
     */
    String city;//当前城市

    /**
     * Selects what onLocationResult does with the next fix. The literal "导航" starts navigation;
     * any other value, the default included, loads the personal point page with the fix. Each
     * button sets it before asking for a fix.
     */
    String pendingAction = "定位";

    /**
     * Used only by wgs84ToGcj02 to scale the raw series values into degree shifts.
     */
    static double eccentricitySquared = 0.006693421622965943;

    static double PI = Math.PI;

    static double earthRadius = 6.378245E06;


    /**
     * 起点到终点调起地图导航
     */
    private void navigateBetweenPoints(double startLongitude, double startLatitude, double currentLongitude, double currentLatitude) {
        Log.i("CarWebActivity", "两点距离的经纬度" + startLongitude + "  " + startLatitude + "    " + currentLongitude + "  " + currentLatitude);

        // openNavigationApp takes latitude before longitude, unlike this method, so each pair is
        // swapped here.
        openNavigationApp(startLatitude, startLongitude, "起点", currentLatitude, currentLongitude, "终点");

    }

    /**
     * 高德地图（AMap）路线规划的 URI Scheme 的构建工具
     */
    public static String buildAmapRouteUri(String applicationName,
                                           String startLatitude, String startLongitude, String startName,
                                           String currentLatitude, String currentLongitude, String name) {
        // Positional %n$s placeholders place each argument by index: slat, slon and sname take
        // arguments 2 to 4, and dlat, dlon and dname take 5 to 7. Values are inserted without URL
        // encoding.
        String uriString =
                "androidamap://route?sourceApplication=%1$s&slat=%2$s&slon=%3$s&sname=%4$s" +
                        "&dlat=%5$s&dlon=%6$s&dname=%7$s&dev=0&m=0&t=2";

        return String.format(uriString, applicationName,
                startLatitude, startLongitude, startName,
                currentLatitude, currentLongitude, name);
    }

    /**
     * wgs84ToGcj02 passes the longitude offset from 105 as the first argument and the latitude
     * offset from 35 as the second. abs keeps sqrt defined for offsets
     * west of 105. At (0, 0) the result is exactly -100, because every sine and root term
     * vanishes.
     */
    private static double transformLatitude(double lonOffset, double latOffset) {

        double result = -100.0 + 2.0 * lonOffset + 3.0 * latOffset;

        result += 0.2 * latOffset * latOffset;

        result += 0.1 * lonOffset * latOffset;

        result += 0.2 * sqrt(abs(lonOffset));

        result += (20.0 * sin(6.0 * lonOffset * PI) + 20.0 * sin(2.0 * lonOffset * PI)) * 2.0 / 3.0;

        result += (20.0 * sin(latOffset * PI) + 40.0 * sin(latOffset / 3.0 * PI)) * 2.0 / 3.0;

        result += (160.0 * sin(latOffset / 12.0 * PI) + 320 * sin(latOffset * PI / 30.0)) * 2.0 / 3.0;

        return result;

    }

    private static double transformLongitude(double lonOffset, double latOffset) {

        // At zero offsets every term except the constant vanishes, so transformLongitude(0, 0)
        // returns exactly 300, compared with -100 from transformLatitude.
        double result = 300.0 + lonOffset + 2.0 * latOffset + 0.1 * lonOffset * lonOffset;

        result += 0.1 * lonOffset * latOffset;

        // abs keeps sqrt defined when the longitude offset is negative, which is any longitude
        // west of 105.
        result += 0.1 * sqrt(abs(lonOffset));

        result += (20.0 * sin(6.0 * lonOffset * PI) + 20.0 * sin(2.0 * lonOffset * PI)) * 2.0 / 3.0;

        result += (20.0 * sin(lonOffset * PI) + 40.0 * sin(lonOffset / 3.0 * PI)) * 2.0 / 3.0;

        result += (150.0 * sin(lonOffset / 12.0 * PI) + 300.0 * sin(lonOffset / 30.0 * PI)) * 2.0 / 3.0;

        return result;

    }

    /**
     * 百度地图（BaiduMap）网页导航的 URI 的构建工具
     */
    public static String buildBaiduRouteUri(String originLatitude, String originLongitude, String originName,
                                            String currentLatitude, String currentLongitude, String currentName,
                                            String region, String src) {
        // An http URL is built here, so it opens in whatever handles web links and not in a named
        // map app. The eight placeholders fill origin, destination, region and src in that order.
        String uriString = "http://api.map.baidu.com/direction?"
                + "origin=latlng:%1$s,%2$s|name:%3$s"
                + "&destination=latlng:%4$s,%5$s|name:%6$s"
                + "&mode=driving&region=%7$s&output=html&src=%8$s";
        return String.format(uriString, originLatitude, originLongitude, originName,
                currentLatitude, currentLongitude, currentName,
                region, src);
    }

    public static boolean isBaiduMapInstalled() {
        return isAppInstalled("com.baidu.BaiduMap");
    }

    public static boolean isAmapInstalled() {
        return isAppInstalled("com.autonavi.minimap");
    }

    /**
     * Treats a package as installed when File.exists reports true for its data directory path. The
     * package name is appended verbatim.
     */
    private static boolean isAppInstalled(String packageName) {
        String dataDirPath = "/data/data/" + packageName;
        File file = new File(dataDirPath);
        return file.exists();
    }



    /**
     * 打开地图导航
     *
     * @param originLatitude      起点纬度
     * @param originLongitude     起点经度
     * @param originName          起点名称
     * @param currentLatitude    终点纬度
     * @param currentLongitude   终点经度
     * @param currentName        终点名称
     */
    private void openNavigationApp(double originLatitude, double originLongitude, String originName,
                                   double currentLatitude, double currentLongitude, String currentName) {
        // 优先使用高德地图
        if (isAmapInstalled()) {
            // Any exception from building or launching the intent is caught and printed. The Baidu
            // branch is not tried afterwards.
            try {
                // wgs84ToGcj02 returns {latitude, longitude}, so index 0 fills each latitude slot
                // and index 1 each longitude slot. Each point is converted twice, once per index.
                String uriString = buildAmapRouteUri("示例出行", String.valueOf(wgs84ToGcj02(currentLatitude, currentLongitude)[0]), String.valueOf(wgs84ToGcj02(currentLatitude, currentLongitude)[1]), originName, String.valueOf(wgs84ToGcj02(originLatitude, originLongitude)[0]), String.valueOf(wgs84ToGcj02(originLatitude, originLongitude)[1]), currentName);

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // setPackage limits resolution to the AMap app, so the route URI is not offered to
                // other handlers.
                intent.setPackage("com.autonavi.minimap");

                intent.setData(Uri.parse(uriString));

                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (isBaiduMapInstalled()) {
            // Reached only when AMap is not detected but Baidu Map is. If neither is found, the
            // method returns without opening anything.
            double x;
            double y;
            double z;
            double theta;
            double bd_lon;
            double bd_lat;

            // 先转为火星坐标，再转为百度坐标
            x = wgs84ToGcj02(originLatitude, originLongitude)[0];
            y = wgs84ToGcj02(originLatitude, originLongitude)[1];
            // This step works in polar form. z is the radius of (x, y) nudged by a small sine
            // term, and theta is its angle nudged by a cosine term. Fixed offsets are then added
            // back in Cartesian form.
            z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * (Math.PI * 3000.0 / 180.0));
            theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * (Math.PI * 3000.0 / 180.0));
            bd_lon = z * Math.cos(theta) + 0.0065;
            bd_lat = z * Math.sin(theta) + 0.006;


            x = currentLongitude;
            y = currentLatitude;
            z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * (Math.PI * 3000.0 / 180.0));
            theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * (Math.PI * 3000.0 / 180.0));
            double gg_lon = z * Math.cos(theta) + 0.0065;
            double gg_lat = z * Math.sin(theta) + 0.006;


            // The route opens as an http page through openBaiduWebRoute, not by package. city
            // supplies the region and may still be null if no geocode has succeeded.
            openBaiduWebRoute(gg_lat,gg_lon,"起点",bd_lat,bd_lon,"终点",city);
        }
    }

    /**
     * Evaluates the two series at offsets from latitude 35, longitude 105, then turns them into
     * degree shifts using radii derived from the latitude, and returns {latitude, longitude}. For
     * example, at exactly (35, 105) the series give -100 and 300, which become small shifts added
     * to the input.
     */
    public static double[] wgs84ToGcj02(double latitude, double longitude) {

        double deltalat = transformLatitude(longitude - 105.0, latitude - 35.0);

        double deltalon = transformLongitude(longitude - 105.0, latitude - 35.0);

        double radlat = latitude / 180.0 * PI;

        double magic = sin(radlat);

        // magic becomes 1 - e² sin²(lat). It is always positive because sin² is at most 1 and
        // eccentricitySquared is far below 1.
        magic = 1 - eccentricitySquared * magic * magic;

        double sqrtmagic = sqrt(magic);

        // Dividing by radius × π / 180 turns the latitude series into degrees. The radius here is
        // the meridian radius, earthRadius(1 - e²) / magic^1.5.
        deltalat = (deltalat * 180.0) / ((earthRadius * (1 - eccentricitySquared)) / (magic * sqrtmagic) * PI);

        // For longitude, the prime-vertical radius earthRadius / sqrt(magic) is scaled by cos(lat)
        // to get the radius of the parallel. Near the poles cos(lat) nears zero, so the longitude
        // shift grows without bound.
        deltalon = (deltalon * 180.0) / (earthRadius / sqrtmagic * cos(radlat) * PI);

        double mglat = latitude + deltalat;

        double mglon = longitude + deltalon;

        return new double[]{mglat, mglon};

    }

    /**
     *  * 网页访问百度地图导航
     *  * @param currenLat 起点纬度
     *  * @param currenLon 起点经度
     *  * @param epLat 目的地纬度
     *  * @param epLon 目的地经度
     *  * @param currenName 当前位置名称
     *  * @param epName 目的地名称
     *
     */
    private void openBaiduWebRoute(double currenLat, double currenLon, String currenName, double epLat, double epLon, String epName, String city) {

        // src is the same app name that the AMap URI passes as sourceApplication.
        final String uriString = buildBaiduRouteUri(String.valueOf(currenLat), String.valueOf(currenLon),
                currenName, String.valueOf(epLat), String.valueOf(epLon), epName, city, "示例出行");

        final Uri uri = Uri.parse(uriString);

        // No package is set, so Android picks a handler for the http URL or asks the user. If no
        // app can handle it, startActivity throws ActivityNotFoundException, which is not caught
        // here.
        startActivity(
                new Intent(Intent.ACTION_VIEW, uri)
        );
    }

    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Reports only the GPS provider's on/off state. It says nothing about whether the app
        // holds location permission.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //手动打开定位服务
    public void openLocationSettings(Context mContext) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 2 is what onActivityResult matches to check the service again when the user
        // returns.
        startActivityForResult(intent, 2);
    }

    private void stopLocationUpdates() {
        if (locationManager != null) {
            // removeUpdates requires a location permission. When neither fine nor coarse
            // permission is held, the method returns early and leaves locationManager set.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            locationManager.removeUpdates(locationListener);
            // Nulling marks updates as stopped, so the onDestroy call after onLocationResult has
            // already stopped them does nothing.
            locationManager = null;
        }
    }

    /**
     * Registers locationListener for network-provider updates. The first fix delivered ends the
     * session, because onLocationResult calls stopLocationUpdates.
     */
    void startLocationUpdates() {
        // 1. 获取LocationManager对象
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // 2. 配置定位参数
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(false); // 不需要海拔
        criteria.setBearingRequired(false); // 不需要方位
        criteria.setCostAllowed(true); // 允许产生资费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

        // Without either permission, registration is skipped with no message. The callers check
        // only the fine permission before reaching here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // 返回的是一个最后一个已知位置的缓存。
        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // 3. 注册位置监听器
        // 2000: 最短更新间隔（毫秒）；10: 最短更新距离（米）
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, locationListener);
    }

    /**
     * Passes fixes to onLocationResult. A disabled provider is reported as a null location, which
     * skips all handling but still stops updates.
     */
    private final LocationListener locationListener = new LocationListener() {

        /**
         * 在位置变化后触发
         */
        @Override
        public void onLocationChanged(Location location) {
            onLocationResult(location);
        }

        /**
         * 状态发生变化时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * 在LocationProvider被用户关闭的时候触发此函数。
         */
        @Override
        public void onProviderDisabled(String provider) {
            onLocationResult(null);
        }

        /**
         * 在LocationProvider被用户开启的时候触发此函数。
         */
        @Override
        public void onProviderEnabled(String provider) {
        }
    };

    /**
     * Handles one fix. It reverse-geocodes up to five addresses to pick the city and stores the
     * coordinates as text. It then navigates or loads the page according to pendingAction, and
     * finally stops updates, which happens for a null location too.
     */
    private void onLocationResult(Location location) {

        List<Address> listAddresses=null;


        if (location != null) {
            double latitude = location.getLatitude(); // 纬度
            double longitude = location.getLongitude(); // 经度
            Geocoder gc = new Geocoder(this);
            try {
                // getFromLocation blocks the calling thread. Any exception, including one from a
                // null result reaching size(), is printed and leaves listAddresses null or unused.
                listAddresses= gc.getFromLocation(location.getLatitude(),location.getLongitude(), 5);
                System.out.println(listAddresses.size() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty result keeps the previous city value.
            if (null != listAddresses && listAddresses.size() > 0) {
                String addressStr =listAddresses.get(0).getAddressLine(0) + ", " + System.getProperty("line.separator") + listAddresses.get(
                        0).getAddressLine(1) + ", " + listAddresses.get(0).getAddressLine(2);
                city=listAddresses.get(0).getLocality();
            }

            currentLatitude = String.valueOf(latitude);

            currentLongitude = String.valueOf(longitude);




            // This is an exact string comparison. Only "导航" triggers navigation; every other value
            // shows the fix on the page.
            if(pendingAction.equals("导航")){

                // Arguments are passed longitude first, matching navigateBetweenPoints. The start
                // values come from the intent extras and must be numeric text.
                navigateBetweenPoints(Double.parseDouble(startLongitude),Double.parseDouble(startLatitude),Double.parseDouble(currentLongitude),Double.parseDouble(currentLatitude));
            }else{
                String msg = "纬度:" + latitude + "/n经度:" + longitude;


                System.out.println("天地图  "+ApiUrls.baseUrl+"/static/news/Tmap/kerenTmapPersonalPoint.html?lat=" + currentLatitude + "&lon=" + currentLongitude);
                // The provider's raw coordinates go into the query string as formatted by
                // String.valueOf, with no coordinate conversion.
                webview.loadUrl(ApiUrls.baseUrl+"/static/news/Tmap/kerenTmapPersonalPoint.html?lat=" + currentLatitude + "&lon=" + currentLongitude);
            }

        }
        // This runs for null locations as well, so a disabled provider also ends the session.
        stopLocationUpdates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carwebview);
        ButterKnife.bind(this);

         // Either extra may be null. It is only parsed when navigation runs.
         startLatitude = getIntent().getStringExtra("latitude");
         startLongitude = getIntent().getStringExtra("longitude");
        WebSettings settings = webview.getSettings();
        // JavaScript and DOM storage are enabled for the map page. LOAD_NO_CACHE below makes each
        // loadUrl fetch from the network.
        settings.setJavaScriptEnabled(true);//使能Javascript
        settings.setAllowFileAccess(true);
        // 启用 DOM storage
        settings.setDomStorageEnabled(true);

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(true);
        System.out.println("天地图  "+ApiUrls.baseUrl+"/static/news/Tmap/kerenTmapPoint.html?imei=" + MyApplication.imei+"&memberId="+MyApplication.memberId);
        // relative_car_location builds this same URL again, so the two must change together.
        webview.loadUrl(ApiUrls.baseUrl+"/static/news/Tmap/kerenTmapPoint.html?imei=" + MyApplication.imei+"&memberId="+MyApplication.memberId+"&sessionId="+MyApplication.sessionId);
    }

    @Override
    protected void onDestroy() {
        // A fix still awaited when the screen closes is no longer wanted.
        stopLocationUpdates();
        super.onDestroy();
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.relative_car_location)
    void relative_car_location() {
        // Reloads the initial car page, replacing any personal point page loaded after a fix.
        webview.loadUrl(ApiUrls.baseUrl+"/static/news/Tmap/kerenTmapPoint.html?imei=" + MyApplication.imei+"&memberId="+MyApplication.memberId+"&sessionId="+MyApplication.sessionId);
    }

    @OnClick(R.id.relative_my_location)
    void relative_my_location() {
        // Set before the permission and service checks, so whichever path later calls
        // startLocationUpdates still knows to show the fix.
        pendingAction = "定位";
        // Only the fine permission is checked here. It is requested with code 1, which
        // onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(BaseActivity.appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有定位权限时申请定位权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            boolean isEnable = isGpsEnabled(this);
            if (!isEnable) {//当前没有打开定位服务，则弹出dialog提示打开定位
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示");
                builder.setMessage("请打开定位服务");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings are opened for a result, so onActivityResult can resume with
                        // startLocationUpdates.
                        openLocationSettings(CarWebActivity.this);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Cancelling leaves no listener registered, and the user must tap again.
                builder.show();
            } else {
                //打开定位功能
                startLocationUpdates();
            }
        }
    }

    @OnClick(R.id.navigation)
    void navigation() {
        // This method differs from relative_my_location only in this value; the rest of the chain
        // is the same.
        pendingAction = "导航";

        if (ContextCompat.checkSelfPermission(BaseActivity.appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有定位权限时申请定位权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            boolean isEnable = isGpsEnabled(this);
            if (!isEnable) {//当前没有打开定位服务，则弹出dialog提示打开定位
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示");
                builder.setMessage("请打开定位服务");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLocationSettings(CarWebActivity.this);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            } else {
                //打开定位功能
                startLocationUpdates();
            }


        }
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the chain for either button. pendingAction still holds the value set before the
        // request, so the eventual fix is handled the same way.
        if (requestCode == 1) {
            // An empty grantResults array means the request was interrupted, and it is treated
            // like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean isEnable = isGpsEnabled(this);
                if (!isEnable) {//当前没有打开定位服务，则弹出dialog提示打开定位
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("请打开定位服务");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLocationSettings(CarWebActivity.this);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    //打开定位功能
                    startLocationUpdates();
                }
            } else {
                ToastUtils.showToast(this, "未获取权限");
            }
        }
    }

    //从定位设置页面返回后检查定位服务
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no result of its own, so only the request code is matched.
        if (requestCode == 2) {
            //检查定位服务是否打开,打开了就startLocationUpdates
            boolean isEnable = isGpsEnabled(BaseActivity.appContext);
            // Updates start only if GPS is enabled on return. Otherwise a toast asks again and no
            // listener is registered.
            if (isEnable) {
                startLocationUpdates();
            } else {
                ToastUtils.showToast(BaseActivity.appContext, "请打开定位服务");
            }
        }
    }
}
