/*
 * Runs continuous high-accuracy AMap location updates as a started service and forwards each
 * successful fix as an AppConstants.LOCATION_ACTION broadcast to this app. Latitude and longitude
 * are sent as strings. onStartCommand restarts tracking through startLocation, which stops any
 * earlier run, reuses one client, applies a one-second interval with caching disabled and enables
 * background location with a foreground notification. onDestroy stops tracking.
 */
package com.ixlarex.xddiandong.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixlarex.xddiandong.R;

import app.core.net.config.AppConstants;

public class LocationService extends Service {
    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient;
    private NotificationManager notificationManager = null;
    /**
     * Ensures the notification channel is created at most once per service instance.
     */
    boolean channelCreated = false;

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // An error code of 0 marks a valid fix. Any other code is only logged, so receivers
            // see broadcasts only for successful locations.
            if (null != location) {
                if (location.getErrorCode() == 0) {
                    double locationType = location.getLocationType();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    Log.i("Amap==经度：纬度", "locationType:" + locationType + "," + "latitude:" + latitude + " " + location.getAddress());
                    // Coordinates are sent as strings rather than doubles, so receivers must parse
                    // them; setPackage keeps the broadcast inside this app.
                    Intent intent = new Intent(AppConstants.LOCATION_ACTION);
                    intent.setPackage(getPackageName());
                    intent.putExtra("latitude", String.valueOf(latitude));
                    intent.putExtra("longitude", String.valueOf(longitude));
                    sendBroadcast(intent);
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
        }
    };

    /**
     * 获取通知
     */
    private Notification createForegroundNotification() {

        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!channelCreated) {
                // 创建通知渠道
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "BackgroundLocation",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                channelCreated = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("开启定位")
                .setContentText("正在后台运行")
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开始定位
     */
    void startLocation() {

        /**
         * 关闭定位
         */
        stopLocation();
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        //设置定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔
        locationOption.setInterval(1000);
        //关闭缓存机制
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);
        // Switches the client into background-location mode with notification id 2001 and the
        // notification built above. stopLocation undoes this with disableBackgroundLocation.
        locationClient.enableBackgroundLocation(2001, createForegroundNotification());
        //开始定位
        locationClient.startLocation();

    }

    void stopLocation() {
        if (null != locationClient) {
            locationClient.disableBackgroundLocation(true);
            locationClient.stopLocation();
        }
    }

    @Override
    public void onCreate() {
        Log.e("LocationService", "3334455");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startLocation();
        // START_STICKY asks the system to recreate the service after it is killed. startLocation
        // ignores the intent, so the null intent on such a restart still resumes tracking.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Tracking is stopped before the service is torn down.
        stopLocation();
        super.onDestroy();
    }
}
