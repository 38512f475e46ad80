/*
 * Shows a centered, lightly dimmed loading dialog with an animated spinner and an optional
 * message. One instance acts as a controller: showLoading builds and shows a second LoadingDialog
 * kept in the dialog field, and dismissDialog later closes that same dialog.
 */
package com.ixlarex.xddiandong.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;

import java.util.Timer;

public class LoadingDialog extends Dialog {
    LoadingDialog dialog;
    Timer dismissTimer;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Does nothing unless showLoading has run on this instance, and the timer is cancelled and
     * cleared only in that case.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            if (dismissTimer != null) {
                dismissTimer.cancel();
                dismissTimer = null;
            }
        }
    }

    /**
     * Set the message to display.
     *
     * @param message The message text.
     */
    public void setMessage(CharSequence message) {
        // A null or empty message leaves the layout's own text in place; the view lookup needs the
        // content view set first, which showLoading does before calling this.
        if (message != null && message.length() > 0) {
            TextView textView = (TextView) findViewById(R.id.message);
            textView.setText(message);
            textView.invalidate();
        }
    }

    /**
     * Shows a progress dialog with a custom message.
     */
    public void showLoading(Context context, CharSequence message, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        dialog = new LoadingDialog(
                context, R.style.Custom_Progress);
        dialog.setContentView(R.layout.progress_custom);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);

        // 加对话框中转圈和文字居中
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        //背景轻微变暗
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dimAmount of 0.2 darkens what is behind the dialog only slightly, on the 0 (no
        // dimming) to 1 (fully dark) scale.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost; the spinner view's background must be an
        // AnimationDrawable or the cast fails.
        ImageView v = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable drawable = (AnimationDrawable) v.getBackground();
        drawable.start();
    }
}
