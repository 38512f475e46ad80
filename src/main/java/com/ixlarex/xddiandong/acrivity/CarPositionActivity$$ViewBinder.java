/*
 * Connects CarPositionActivity to its layout. bind looks up each view by id in source and stores
 * the title view in mTitle. It then attaches debounced click listeners that forward taps on four
 * views to setting, payment, navigation and left. Every lookup is required, so a layout lacking
 * any of these ids fails during binding rather than later. unbind clears only mTitle, and the
 * click listeners stay attached to their views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CarPositionActivity$$ViewBinder<T extends CarPositionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target member and appears in the error raised when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.setting, "method 'setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.setting();
      }
    });
    view = finder.findRequiredView(source, R.id.payment, "method 'payment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.payment();
      }
    });
    view = finder.findRequiredView(source, R.id.linear, "method 'navigation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.navigation();
      }
    });
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.left();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
  }
}
