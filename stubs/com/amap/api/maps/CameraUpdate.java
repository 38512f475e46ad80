// Stand-in for the AMap SDK's CameraUpdate: holds either a zoom level or a whole camera position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    public final float zoom;
    public final CameraPosition position;

    CameraUpdate(float zoom, CameraPosition position) {
        this.zoom = zoom;
        this.position = position;
    }
}
