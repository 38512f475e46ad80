/*
 * Connects the CarAlarmActivity fields and click handlers to the views of its layout, and clears
 * those fields again on unbind. bind looks up each view id in the source through the finder, casts
 * it into the matching field, and attaches debounced click listeners that call the activity's sms,
 * phone and back methods. unbind nulls the six view fields but does not remove the listeners from
 * the views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CarAlarmActivity$$ViewBinder<T extends CarAlarmActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a string naming the field or method that needs the view, so a finder error
   * can point at it. The single local view variable is reused for every id, so each listener is
   * set right after the lookup it belongs to.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.car_alarm_mode_button, "field 'car_alarm_mode_button'");
    target.car_alarm_mode_button = finder.castView(view, R.id.car_alarm_mode_button, "field 'car_alarm_mode_button'");
    view = finder.findRequiredView(source, R.id.sms_alarm_relative, "field 'sms_alarm_relative' and method 'sms_alarm_relative'");
    target.sms_alarm_relative = finder.castView(view, R.id.sms_alarm_relative, "field 'sms_alarm_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.sms_alarm_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.phone_alarm_relative, "field 'phone_alarm_relative' and method 'phone_alarm_relative'");
    target.phone_alarm_relative = finder.castView(view, R.id.phone_alarm_relative, "field 'phone_alarm_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.phone_alarm_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.phone_alarm_mode_text, "field 'phone_alarm_mode_text'");
    target.phone_alarm_mode_text = finder.castView(view, R.id.phone_alarm_mode_text, "field 'phone_alarm_mode_text'");
    view = finder.findRequiredView(source, R.id.sms_alarm_mode_text, "field 'sms_alarm_mode_text'");
    target.sms_alarm_mode_text = finder.castView(view, R.id.sms_alarm_mode_text, "field 'sms_alarm_mode_text'");
    // title_left gets a listener and no field, because the activity binds no field to that id.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.left();
      }
    });
  }

  /**
   * Only fields are cleared here; the back-button view was never stored, so it has nothing to
   * null.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.car_alarm_mode_button = null;
    target.sms_alarm_relative = null;
    target.phone_alarm_relative = null;
    target.phone_alarm_mode_text = null;
    target.sms_alarm_mode_text = null;
  }
}
