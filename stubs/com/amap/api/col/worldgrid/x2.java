// Stand-in for an internal AMap SDK class: the SDK description handed to k7.a.
package com.amap.api.col.worldgrid;

public class x2 {
    private static final x2 INSTANCE = new x2();

    public static x2 s() {
        return INSTANCE;
    }
}
