// Stand-in for an internal AMap SDK helper made once after loading; it has nothing to set up.
package com.amap.api.col.worldgrid;

import android.content.Context;

public class w6 {
    public w6(Context context) {
    }
}
