package com.ixlarex.xddiandong.utils;

import android.app.Activity;

public class AdManager {

    /**
     * At most one dialog is held. showAd closes the previous one before opening another.
     */
    static LoadingDialog interstitialAd;

    public static void dismissAd() {
        try {
            if (interstitialAd != null) {//如果当前对话框存在，先关闭
                interstitialAd.dismissDialog();
                interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideAd() { dismissAd(); }
    public static void dismissLoading() { dismissAd(); }
    public static void showLoading(String bidId, Activity act) { showAd(bidId, act); }

    public static void showAd(String bidId, Activity act) {
        try {
            if (interstitialAd != null) {//如果前一次的对话框存在，先关闭
                interstitialAd.dismissDialog();
                interstitialAd = null;
            }
            // Skipped for a finishing activity, since a dialog attached to it could fail to show.
            if (interstitialAd == null && !act.isFinishing()) {
                interstitialAd = new LoadingDialog(act);
                interstitialAd.showLoading(act, bidId, true, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
