/*
 * Connects UnbindGPSActivity to its inflated views for ButterKnife. bind fills two text-view
 * fields and attaches debounced click listeners that send taps on title_left, unbind_gps_btn and
 * gps_update to the matching activity methods. unbind clears only the two fields.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class UnbindGPSActivity$$ViewBinder<T extends UnbindGPSActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not under source, and the quoted description goes
    // into the error message. A layout without this view therefore fails at bind time instead of
    // at first use.
    view = finder.findRequiredView(source, R.id.version_code, "field 'version_code'");
    target.version_code = finder.castView(view, R.id.version_code, "field 'version_code'");
    view = finder.findRequiredView(source, R.id.red_oval, "field 'red_oval'");
    target.red_oval = finder.castView(view, R.id.red_oval, "field 'red_oval'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.unbind_gps_btn, "method 'unbind_gps_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unbind_gps_btn();
      }
    });
    view = finder.findRequiredView(source, R.id.gps_update, "method 'gps_update'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gps_update();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Listeners attached in bind stay on their views; only the field references are dropped.
    target.version_code = null;
    target.red_oval = null;
  }
}
