/*
 * Keeps at most one loading dialog in a static field: showLoading closes any held dialog before
 * opening one on the given activity, and dismissLoading closes and clears it; both only print
 * exceptions.
 */
package com.ixlarex.xddiandong.utils;

import android.app.Activity;

public class AdManager {

    /**
     * At most one dialog is held. showLoading closes the previous one before opening another.
     */
    static LoadingDialog loadingDialog;

    public static void dismissLoading() {
        try {
            if (loadingDialog != null) {//如果当前对话框存在，先关闭
                loadingDialog.dismissDialog();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLoading(String message, Activity act) {
        try {
            if (loadingDialog != null) {//如果前一次的对话框存在，先关闭
                loadingDialog.dismissDialog();
                loadingDialog = null;
            }
            // A finishing activity gets no dialog, leaving the field null so a later
            // dismissLoading does nothing.
            if (loadingDialog == null && !act.isFinishing()) {
                loadingDialog = new LoadingDialog(act);
                loadingDialog.showLoading(act, message, true, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
