/*
 * Receives a route result as segments and track points, plus a creator string.
 */
package app.mapsdk;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface ResultListener {
    void onResult(List<RouteSegment> routePoints, List<LatLng> trackPoints, String creator);
}
