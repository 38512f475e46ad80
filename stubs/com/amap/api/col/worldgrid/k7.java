// Stand-in for an internal AMap SDK class (its loader entry point): reports success, as there is nothing to load.
package com.amap.api.col.worldgrid;

import android.content.Context;

public class k7 {
    public enum e_2 {
        SuccessCode
    }

    public static l7 a(Context context, x2 sdkInfo) {
        l7 result = new l7();
        result.a_5 = e_2.SuccessCode;
        return result;
    }
}
