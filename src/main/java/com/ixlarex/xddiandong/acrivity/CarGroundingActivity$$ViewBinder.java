/*
 * Binds the activity's title text and list view by id to its fields, failing with the quoted
 * description if a view is missing, and wires the title bar's left button to left().
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CarGroundingActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.CarGroundingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    // DebouncingOnClickListener drops rapid repeat taps, so left() and its finish() run once per
    // burst.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.left();
        }
      });
  }

  /**
   * Only the two fields are cleared; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.listview = null;
  }
}
