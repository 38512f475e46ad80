// Stand-in for the AMap SDK's AMap: keeps the camera and the markers and lines added to it; draws nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    // A zoom alone keeps the target, tilt and bearing.
    public void moveCamera(CameraUpdate update) {
        camera = update.position != null ? update.position : camera == null ? new CameraPosition(null, update.zoom, 0, 0)
                : new CameraPosition(camera.target, update.zoom, camera.tilt, camera.bearing);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options.getPosition(), options.isVisible());
        markers.add(marker);
        return marker;
    }

    // moveToCenter would fit the camera to the markers; there is no camera to fit here.
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        for (MarkerOptions o : options) {
            added.add(addMarker(o));
        }
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options.getPoints(), options.getWidth(), options.getColor());
        polylines.add(line);
        return line;
    }
}
