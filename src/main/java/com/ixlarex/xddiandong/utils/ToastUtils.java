/*
 * Shows short toasts centred on screen, from a string or a resource id.
 */
package com.ixlarex.xddiandong.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static void showToastResId(Context c, int resId) {
        Toast toast = Toast.makeText(c, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * The two show overloads just forward, so each produces the same centred LENGTH_SHORT toast as
     * the named method.
     */
    public static void show(Context c, String message) { showToast(c, message); }
    public static void show(Context c, int resId) { showToastResId(c, resId); }
    public static void showToast(Context c, String message) {
        Toast toast = Toast.makeText(c, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
