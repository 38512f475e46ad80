/*
 * Connects the settings screen's layout to its activity. `bind` looks up each required view by id
 * and stores it in the activity's field. It also attaches debounced click listeners that call the
 * activity's handler methods. `unbind` clears only the view fields, so the click listeners stay on
 * the views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CarSettingActivity$$ViewBinder<T extends CarSettingActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each `findRequiredView` fails with an error naming the quoted field or method if the id is
   * missing from the inflated layout. So a layout change that drops one of these ids makes binding
   * fail on the first missing one. Views bound before that point stay assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.select_size_layout, "field 'selectSizeFragmentLayout'");
    target.selectSizeFragmentLayout = finder.castView(view, R.id.select_size_layout, "field 'selectSizeFragmentLayout'");
    view = finder.findRequiredView(source, R.id.pin_code, "field 'pin_code'");
    target.pin_code = finder.castView(view, R.id.pin_code, "field 'pin_code'");
    view = finder.findRequiredView(source, R.id.ota_text, "field 'ota_text'");
    target.ota_text = finder.castView(view, R.id.ota_text, "field 'ota_text'");
    view = finder.findRequiredView(source, R.id.ota_linear, "field 'ota_linear'");
    target.ota_linear = finder.castView(view, R.id.ota_linear, "field 'ota_linear'");
    view = finder.findRequiredView(source, R.id.update_content, "field 'update_content'");
    target.update_content = finder.castView(view, R.id.update_content, "field 'update_content'");
    // From here on, the views are not stored; they only receive a `DebouncingOnClickListener`.
    // This filters out rapid repeat clicks before forwarding to the matching package-private
    // activity method. Renaming those methods requires matching changes here.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.learning_keys_relative, "method 'learning_keys_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.learning_keys_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.binding, "method 'binding'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.binding();
      }
    });
    view = finder.findRequiredView(source, R.id.car_contacts, "method 'car_contacts'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.car_contacts();
      }
    });
    view = finder.findRequiredView(source, R.id.alarm_mode, "method 'alarm_mode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.alarm_mode();
      }
    });
    view = finder.findRequiredView(source, R.id.copy_share_text, "method 'copy_share_text'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.copy_share_text();
      }
    });
  }

  /**
   * Only the seven bound fields are set to null here, and in the same order as `bind`. The click
   * listeners set in `bind` are not removed.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.image = null;
    target.selectSizeFragmentLayout = null;
    target.pin_code = null;
    target.ota_text = null;
    target.ota_linear = null;
    target.update_content = null;
  }
}
