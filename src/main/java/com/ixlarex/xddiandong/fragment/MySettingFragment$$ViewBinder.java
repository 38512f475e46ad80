/*
 * Connects a MySettingFragment to its inflated layout. bind looks up each required view by id in
 * the source and casts it to the type of the matching field on the target. For the clickable rows
 * it also attaches a debouncing listener that calls the fragment's handler method. unbind sets the
 * same fields back to null, so bind must run before any of those fields are read. Listeners stay
 * on the views themselves, so unbind does not remove them.
 */
package com.ixlarex.xddiandong.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.CircleImageView;

public class MySettingFragment$$ViewBinder<T extends MySettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One view variable is reused for every lookup. Each findRequiredView carries a description
    // string that names the field and/or method, and that string is reported when the id cannot be
    // found in the source.
    View view;
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    // The nick_name view is both stored in mNickName and wired to the nick_name() handler. That is
    // why its description names both uses.
    view = finder.findRequiredView(source, R.id.nick_name, "field 'mNickName' and method 'nick_name'");
    target.mNickName = finder.castView(view, R.id.nick_name, "field 'mNickName'");
    // ButterKnife's DebouncingOnClickListener ignores a second click that arrives in quick
    // succession, so each tap starts at most one screen or dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nick_name();
      }
    });
    view = finder.findRequiredView(source, R.id.user_image, "field 'user_image'");
    target.user_image = finder.castView(view, R.id.user_image, "field 'user_image'");
    view = finder.findRequiredView(source, R.id.car_image, "field 'car_image'");
    target.car_image = finder.castView(view, R.id.car_image, "field 'car_image'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'device_name'");
    target.device_name = finder.castView(view, R.id.device_name, "field 'device_name'");
    view = finder.findRequiredView(source, R.id.model_name, "field 'model_name'");
    target.model_name = finder.castView(view, R.id.model_name, "field 'model_name'");
    view = finder.findRequiredView(source, R.id.car_background_relative_unbinding, "field 'car_background_relative_unbinding' and method 'car_background_relative_unbinding'");
    target.car_background_relative_unbinding = finder.castView(view, R.id.car_background_relative_unbinding, "field 'car_background_relative_unbinding'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.car_background_relative_unbinding();
      }
    });
    // This row's handler is car_background_relative(), not a method named after the field. A
    // rename on either side must be matched here.
    view = finder.findRequiredView(source, R.id.car_background_relative_binding, "field 'car_background_relative_binding' and method 'car_background_relative'");
    target.car_background_relative_binding = finder.castView(view, R.id.car_background_relative_binding, "field 'car_background_relative_binding'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.car_background_relative();
      }
    });
    // view_status is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.view_status, "field 'view_status'");
    target.view_status = view;
    // This row and the four below only get click handlers. No field holds them, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.car_setting, "method 'car_setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.car_setting();
      }
    });
    view = finder.findRequiredView(source, R.id.failure_reporting_relative, "method 'failure_reporting_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.failure_reporting_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.all_alarmmode, "method 'all_alarmmode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.all_alarmmode();
      }
    });
    view = finder.findRequiredView(source, R.id.recharge_record_relative, "method 'recharge_record_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recharge_record_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.make_a_call, "method 'make_a_call'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.make_a_call();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the nine fields that bind assigned. Handler methods need no reset.
    target.mCity = null;
    target.mNickName = null;
    target.user_image = null;
    target.car_image = null;
    target.device_name = null;
    target.model_name = null;
    target.car_background_relative_unbinding = null;
    target.car_background_relative_binding = null;
    target.view_status = null;
  }
}
