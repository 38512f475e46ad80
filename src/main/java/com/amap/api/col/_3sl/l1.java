package com.amap.api.col._3sl;

import android.os.RemoteException;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

public final class l1 {
    private final IAMapDelegate a;
    private TileOverlay b;
    private TileOverlay c;
    private boolean d = false;
    private boolean e = false;

    public l1(IAMapDelegate delegate) {
        this.a = delegate;
    }

    private void b() {
        if (this.b != null) {
            return;
        }
        e2 provider = new e2(this.a.getMapConfig());
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(provider);
        tileOverlayOptions.memCacheSize(1024 * 1024 * 10);
        tileOverlayOptions.diskCacheSize(20480);
        tileOverlayOptions.visible(this.d);
        try {
            this.b = this.a.addTileOverlay(tileOverlayOptions);
            this.c = this.a.addTileOverlay(tileOverlayOptions);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    private void c() {
        boolean visible = e();
        if (visible) {
            b();
        }
        if (this.d != visible) {
            this.d = visible;
            TileOverlay tileOverlay = this.b;
            if (tileOverlay != null) {
                tileOverlay.setVisible(visible);
            }
        }
    }

    private void d() {
        boolean isWorldGridEnabled = f();
        if (isWorldGridEnabled) {
            b();
        }
        if (this.e != isWorldGridEnabled) {
            this.e = isWorldGridEnabled;
            TileOverlay tileOverlay = this.c;
            if (tileOverlay != null) {
                tileOverlay.setVisible(isWorldGridEnabled);
            }
        }
    }

    private boolean e() {
        IAMapDelegate delegate = this.a;
        return delegate != null && delegate.getMapConfig().getMapLanguage().equals("");
    }

    private static boolean f() {
        return MapsInitializer.isLoadWorldGridMap();
    }

    public final void a() {
        c();
        d();
    }
}
