// Stand-in for the AMap SDK's CameraUpdateFactory: builds the two kinds of CameraUpdate the screens use.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom, null);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position.zoom, position);
    }
}
