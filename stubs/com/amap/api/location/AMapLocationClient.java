// Stand-in for the AMap SDK's AMapLocationClient: hands the request on to Android's own LocationManager (GPS provider)
// and names the place through android.location.Geocoder; the listener is called on the main thread.
package com.amap.api.location;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    static final int ERROR_NO_PERMISSION = 12;
    static final int ERROR_NO_PROVIDER = 14;

    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener updates;

    public AMapLocationClient(Context context) throws Exception {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        // Without a location permission the SDK answers with its error code instead of a fix.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(new AMapLocation(ERROR_NO_PERMISSION, "no location permission"));
            return;
        }
        try {
            // Only the GPS provider is tried, so with GPS off or no fix nothing comes but this
            // error, whereas the SDK also locates by network.
            if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                deliver(new AMapLocation(ERROR_NO_PROVIDER, "GPS provider not available"));
                return;
            }
            // The last known fix is used even when setLocationCacheEnable(false) was set, because
            // this stub never reads that option.
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                resolve(last);
                if (option.isOnceLocation()) {
                    return;
                }
            }
            updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (option.isOnceLocation()) {
                        stopLocation();
                    }
                    resolve(location);
                }
            };
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(new AMapLocation(ERROR_NO_PERMISSION, "no location permission"));
        }
    }

    public void stopLocation() {
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    // The SDK keeps a foreground notification up while locating in the background; nothing to keep up here.
    public void enableBackgroundLocation(int notificationId, Notification notification) {
    }

    public void disableBackgroundLocation(boolean removeNotification) {
    }

    /** Fills the place names on a worker thread (Geocoder may block), then delivers on the main thread. */
    private void resolve(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fix keeps the WGS-84 coordinates the GPS provider gives, whereas the SDK
                // reports GCJ-02 inside China.
                AMapLocation result = new AMapLocation(location);
                try {
                    List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        result.setCity(a.getLocality() == null ? "" : a.getLocality());
                        result.setDistrict(a.getSubLocality() == null ? "" : a.getSubLocality());
                        result.setAddress(joinLines(a));
                    }
                } catch (Exception e) {
                    // No geocoder answer: the place names stay "".
                }
                deliver(result);
            }
        }).start();
    }

    private static String joinLines(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(a.getAddressLine(i));
        }
        return sb.toString();
    }

    private void deliver(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
