/*
 * Keeps two tile overlays on an AMap delegate in step with two conditions: whether the map
 * language matches a fixed value, and the global world-grid flag. The first time either condition
 * holds, both overlays are created from one shared e2 provider. After that, each update shows or
 * hides only its own overlay, and only when its cached flag changes. a() runs the language update
 * and then the world-grid update, and can be called repeatedly to re-sync.
 */
package com.amap.api.col._3sl;

import android.os.RemoteException;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

public final class l1 {
    private final IAMapDelegate mapDelegate;
    private TileOverlay languageOverlay;
    private TileOverlay worldGridOverlay;
    private boolean languageOverlayVisible = false;
    private boolean worldGridOverlayVisible = false;

    public l1(IAMapDelegate delegate) {
        this.mapDelegate = delegate;
    }

    /**
     * Creation is guarded by languageOverlay alone, so both overlays are built together, once. If
     * addTileOverlay throws RemoteException, the fields stay null and the next update tries again.
     */
    private void addOverlays() {
        if (this.languageOverlay != null) {
            return;
        }
        e2 provider = new e2(this.mapDelegate.getMapConfig());
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(provider);
        // The memory cache is 1024 * 1024 * 10 = 10,485,760 bytes.
        tileOverlayOptions.memCacheSize(1024 * 1024 * 10);
        tileOverlayOptions.diskCacheSize(20480);
        // Both overlays start with the language flag's value at creation time. Each update method
        // then corrects its own overlay through setVisible when its flag changes.
        tileOverlayOptions.visible(this.languageOverlayVisible);
        try {
            this.languageOverlay = this.mapDelegate.addTileOverlay(tileOverlayOptions);
            this.worldGridOverlay = this.mapDelegate.addTileOverlay(tileOverlayOptions);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    private void updateLanguageOverlay() {
        boolean visible = matchesMapLanguage();
        if (visible) {
            addOverlays();
        }
        // The cached flag changes even while the overlay is null. This means a later creation in
        // addOverlays already sees the new value.
        if (this.languageOverlayVisible != visible) {
            this.languageOverlayVisible = visible;
            TileOverlay tileOverlay = this.languageOverlay;
            if (tileOverlay != null) {
                tileOverlay.setVisible(visible);
            }
        }
    }

    private void updateWorldGridOverlay() {
        boolean isWorldGridEnabled = isLoadWorldGridMap();
        if (isWorldGridEnabled) {
            addOverlays();
        }
        if (this.worldGridOverlayVisible != isWorldGridEnabled) {
            this.worldGridOverlayVisible = isWorldGridEnabled;
            TileOverlay tileOverlay = this.worldGridOverlay;
            if (tileOverlay != null) {
                tileOverlay.setVisible(isWorldGridEnabled);
            }
        }
    }

    private boolean matchesMapLanguage() {
        IAMapDelegate delegate = this.mapDelegate;
        return delegate != null && delegate.getMapConfig().getMapLanguage().equals("");
    }

    private static boolean isLoadWorldGridMap() {
        return MapsInitializer.isLoadWorldGridMap();
    }

    public final void a() {
        updateLanguageOverlay();
        updateWorldGridOverlay();
    }
}
