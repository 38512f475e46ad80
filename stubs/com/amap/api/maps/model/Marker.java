// Stand-in for the AMap SDK's Marker: a point on the map; destroy() takes it off again.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final boolean visible;

    public Marker(List<Marker> owner, LatLng position, boolean visible) {
        this.owner = owner;
        this.position = position;
        this.visible = visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void destroy() {
        owner.remove(this);
    }
}
