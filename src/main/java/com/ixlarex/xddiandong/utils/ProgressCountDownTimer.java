package com.ixlarex.xddiandong.utils;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

public class ProgressCountDownTimer extends CountDownTimer {

    private ProgressDialog progressDialog = null;// 倒计时期间显示的进度对话框

    /*
        @param millisInFuture    The number of millis in the future from the call
        * to #start() until the countdown is done and #onFinish()
        * is called.
        * @param countDownInterval The interval along the way to receive
        * #onTick(long) callbacks.
        */
    public ProgressCountDownTimer(long millisInFuture, long countDownInterval, ProgressDialog progressDialog) {
        super(millisInFuture, countDownInterval);
        this.progressDialog = progressDialog;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Every setting and show() are reapplied on each tick, and only the message changes.
        // setCancelable(false) below overrides the true set here, so the back key cannot close the
        // dialog.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        // Example: 29,500 ms left shows 29 seconds.
        progressDialog.setMessage("正在学习中" + millisUntilFinished/1000 + "秒");
        progressDialog.setCancelable(false); // 设置是否可以按退回键取消
        progressDialog.setCanceledOnTouchOutside(false); // 设置点击进度对话框外的区域对话框不消失
        progressDialog.show();
    }

    /**
     * Callback fired when the time is up.
     */
    @Override
    public void onFinish() {
        // The reference is cleared after dismiss, so calling start() again would throw a
        // NullPointerException in onTick.
        progressDialog.dismiss();
        progressDialog = null;
    }
}
