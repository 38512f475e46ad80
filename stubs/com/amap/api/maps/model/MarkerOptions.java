// Stand-in for the AMap SDK's MarkerOptions: the settings of a marker before it is added to the map.
package com.amap.api.maps.model;

public class MarkerOptions {
    private LatLng position;
    /**
     * Icon, draggable and anchor are stored, but addMarker never reads them, so unlike the SDK
     * they change nothing.
     */
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean draggable;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }
}
