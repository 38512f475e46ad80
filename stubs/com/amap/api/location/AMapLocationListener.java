// Stand-in for the AMap SDK's AMapLocationListener: receives each location fix (or failure).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
