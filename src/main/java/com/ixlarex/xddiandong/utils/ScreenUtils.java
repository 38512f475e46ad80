/*
 * Returns display metrics for the default display of the context's window service.
 */
package com.ixlarex.xddiandong.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    public static DisplayMetrics getScreenMetrics(Context activity) {
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display mDisplay = windowManager.getDefaultDisplay();
        // From API 17 getRealMetrics reports the full panel size including system bar areas; older
        // versions fall back to getMetrics, which may leave those areas out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            mDisplay.getRealMetrics(displayMetrics);
        } else {
            mDisplay.getMetrics(displayMetrics);
        }

        return displayMetrics    ;
    }

}
