/*
 * Connects PackageQueryActivity to its layout. bind finds six views by id and casts each into the
 * activity field of the same name: five text views and the car image view. It gives debounced
 * click listeners to the Recharge view, which calls Recharge(), and to the left title view, which
 * calls left(). findRequiredView stops binding if any id is missing from the layout.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class PackageQueryActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.PackageQueryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.Days, "field 'Days'");
    target.Days = finder.castView(view, R.id.Days, "field 'Days'");
    view = finder.findRequiredView(source, R.id.Number_pieces, "field 'Number_pieces'");
    target.Number_pieces = finder.castView(view, R.id.Number_pieces, "field 'Number_pieces'");
    view = finder.findRequiredView(source, R.id.time_days, "field 'time_days'");
    target.time_days = finder.castView(view, R.id.time_days, "field 'time_days'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'device_name'");
    target.device_name = finder.castView(view, R.id.device_name, "field 'device_name'");
    view = finder.findRequiredView(source, R.id.car_image, "field 'car_image'");
    target.car_image = finder.castView(view, R.id.car_image, "field 'car_image'");
    // The Recharge view is looked up only to attach its click handler. It is not kept in a field,
    // so unbind does not touch it.
    view = finder.findRequiredView(source, R.id.Recharge, "method 'Recharge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.Recharge();
        }
      });
    // The left title view is likewise click-only and unstored.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.left();
        }
      });
  }

  /**
   * unbind nulls exactly the six fields that bind filled. Leaving one set would keep that view
   * referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.Days = null;
    target.Number_pieces = null;
    target.time_days = null;
    target.device_name = null;
    target.car_image = null;
  }
}
