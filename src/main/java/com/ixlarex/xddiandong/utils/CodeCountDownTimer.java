package com.ixlarex.xddiandong.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Shows the remaining seconds followed by unitSuffix on the TextView and keeps it unclickable
 * until the countdown ends.
 */
public class CodeCountDownTimer extends CountDownTimer {

    private TextView codeButton;// 通过TextView函数来实现UI界面的更新
    private String unitSuffix;  //倒计时数字后面显示的文字

    /*
    * @param millisInFuture    The number of millis in the future from the call
    *   to {@link #start()} until the countdown is done and {@link #onFinish()}
    *   is called.
    * @param countDownInterval The interval along the way to receive
    *   {@link #onTick(long)} callbacks.
    */
    public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView codeButton, String unitSuffix) {
        super(millisInFuture, countDownInterval);
        this.codeButton = codeButton;
        this.unitSuffix = unitSuffix;
    }
    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    @Override
    public void onTick(long millisUntilFinished) {

        // Disabled again on every tick, so re-enabling the view elsewhere mid-countdown only lasts
        // until the next tick.
        codeButton.setClickable(false);
        // Integer division floors: 59,999 ms shows 59.
        long nowTime = millisUntilFinished / 1000;
        String btnName = nowTime + unitSuffix;
        codeButton.setText(btnName);
    }
    /**
     * Callback fired when the time is up.
     */
    @Override
    public void onFinish() {
        codeButton.setText("获取验证码");
        codeButton.setClickable(true);//恢复跳转
        codeButton.setTag(1);
    }
}
