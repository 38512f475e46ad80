/*
 * Wires PhoneAlarmModeActivity's views for ButterKnife. bind looks up each required view in source
 * by resource id and casts it into the matching field of target. For the four mode check boxes and
 * the title_left view it also installs debounced click listeners that call the target's handler
 * methods, and unbind clears the fields again. bind must run after the layout is in place, because
 * a missing id makes the required lookup fail; the description strings only feed that failure's
 * message.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class PhoneAlarmModeActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.PhoneAlarmModeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener is attached before the next lookup
    // reassigns it, and the listeners capture target rather than this variable.
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // This check box is both a field and a click target, so the same found view is cast into the
    // field and then receives the listener below.
    view = finder.findRequiredView(source, R.id.common_mode_CheckBox, "field 'mCommonModeCheckBox' and method 'common_mode_CheckBox'");
    target.mCommonModeCheckBox = finder.castView(view, R.id.common_mode_CheckBox, "field 'mCommonModeCheckBox'");
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
    // double tap on a mode box starts one grade request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.common_mode_CheckBox();
      }
    });
    // The row layouts are only bound as fields here; the activity sets their click handling itself
    // in onCreate.
    view = finder.findRequiredView(source, R.id.common_mode_relative, "field 'mCommonModeRelative'");
    target.mCommonModeRelative = finder.castView(view, R.id.common_mode_relative, "field 'mCommonModeRelative'");
    view = finder.findRequiredView(source, R.id.Standard_model_CheckBox, "field 'mStandard_model_CheckBox' and method 'Standard_model_CheckBox'");
    target.mStandard_model_CheckBox = finder.castView(view, R.id.Standard_model_CheckBox, "field 'mStandard_model_CheckBox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Standard_model_CheckBox();
      }
    });
    view = finder.findRequiredView(source, R.id.Standard_model_relative, "field 'mStandard_model_relative'");
    target.mStandard_model_relative = finder.castView(view, R.id.Standard_model_relative, "field 'mStandard_model_relative'");
    view = finder.findRequiredView(source, R.id.Emergency_mode_CheckBox, "field 'mEmergency_mode_CheckBox' and method 'Emergency_mode_CheckBox'");
    target.mEmergency_mode_CheckBox = finder.castView(view, R.id.Emergency_mode_CheckBox, "field 'mEmergency_mode_CheckBox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Emergency_mode_CheckBox();
      }
    });
    view = finder.findRequiredView(source, R.id.Emergency_mode_relative, "field 'mEmergency_mode_relative'");
    target.mEmergency_mode_relative = finder.castView(view, R.id.Emergency_mode_relative, "field 'mEmergency_mode_relative'");
    view = finder.findRequiredView(source, R.id.shutdown_mode_CheckBox, "field 'mshutdown_mode_CheckBox' and method 'shutdown_mode_CheckBox'");
    target.mshutdown_mode_CheckBox = finder.castView(view, R.id.shutdown_mode_CheckBox, "field 'mshutdown_mode_CheckBox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shutdown_mode_CheckBox();
      }
    });
    view = finder.findRequiredView(source, R.id.shutdown_mode_relative, "field 'mshutdown_mode_relative'");
    target.mshutdown_mode_relative = finder.castView(view, R.id.shutdown_mode_relative, "field 'mshutdown_mode_relative'");
    // title_left has a method binding but no field, which is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
  }

  /**
   * Only the nine fields are cleared; the click listeners set in bind stay attached to their
   * views.
   */
  @Override
  public void unbind(T target) {
    target.title = null;
    target.mCommonModeCheckBox = null;
    target.mCommonModeRelative = null;
    target.mStandard_model_CheckBox = null;
    target.mStandard_model_relative = null;
    target.mEmergency_mode_CheckBox = null;
    target.mEmergency_mode_relative = null;
    target.mshutdown_mode_CheckBox = null;
    target.mshutdown_mode_relative = null;
  }
}
