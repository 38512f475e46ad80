/*
 * Connects InputCodeActivity to its layout. It looks up the resend-code text view and stores it in
 * mAgainCode. Taps on the resend, login and back views are routed to again_code, login and left
 * through debouncing listeners that drop rapid repeat taps. Each lookup is required, so a missing
 * id fails at bind time.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import com.ixlarex.xddiandong.R;

public class InputCodeActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.InputCodeActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.again_code, "field 'mAgainCode' and method 'again_code'");
    target.mAgainCode = finder.castView(view, R.id.again_code, "field 'mAgainCode'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.again_code();
      }
    });
    view = finder.findRequiredView(source, R.id.login, "method 'login'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.left();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field is cleared; the click listeners set in bind stay on their views.
    target.mAgainCode = null;
  }
}
