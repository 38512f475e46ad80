/*
 * Wires PaymentOrderActivity's layout to its fields and click methods. bind looks up each required
 * view in source by resource id, stores the six views the activity keeps as fields, and attaches
 * click listeners that forward to the activity's handler methods. unbind later clears those
 * fields. bind has to run after the layout is set, because every lookup demands that its view
 * exist.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

/**
 * Generic over subclasses of the activity so one binder serves them. ButterKnife.bind(this) in the
 * activity's onCreate reaches this class by its $$ViewBinder name.
 */
public class PaymentOrderActivity$$ViewBinder<T extends PaymentOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the description string when the id is
    // absent. A layout missing any of these ids therefore breaks binding instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.amount_of_money, "field 'amount_of_money'");
    target.amount_of_money = finder.castView(view, R.id.amount_of_money, "field 'amount_of_money'");
    view = finder.findRequiredView(source, R.id.alipay_relative, "field 'alipay_relative' and method 'alipay_relative'");
    target.alipay_relative = finder.castView(view, R.id.alipay_relative, "field 'alipay_relative'");
    // DebouncingOnClickListener ignores further clicks on debounced views until the main thread
    // moves on, so a fast double tap reaches the activity method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alipay_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.wechat_relative, "field 'wechat_relative' and method 'wechat_relative'");
    target.wechat_relative = finder.castView(view, R.id.wechat_relative, "field 'wechat_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wechat_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.checkbox_alipay, "field 'checkbox_alipay' and method 'checkbox_alipay'");
    target.checkbox_alipay = finder.castView(view, R.id.checkbox_alipay, "field 'checkbox_alipay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkbox_alipay();
      }
    });
    view = finder.findRequiredView(source, R.id.checkbox_wechat, "field 'checkbox_wechat' and method 'checkbox_wechat'");
    target.checkbox_wechat = finder.castView(view, R.id.checkbox_wechat, "field 'checkbox_wechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkbox_wechat();
      }
    });
    // The back and Recharge views only get click handlers and have no field in the activity, which
    // is why unbind does not touch them.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.Recharge, "method 'Recharge'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Recharge();
      }
    });
  }

  /**
   * Clears only the six field references. The click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.amount_of_money = null;
    target.alipay_relative = null;
    target.wechat_relative = null;
    target.checkbox_alipay = null;
    target.checkbox_wechat = null;
  }
}
