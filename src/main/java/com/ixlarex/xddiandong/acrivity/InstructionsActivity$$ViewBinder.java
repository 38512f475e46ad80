/*
 * Binds InstructionsActivity's title text view and web view into mTitle and webview, and sends
 * debounced taps on the back view to left. Every lookup is required, so a missing id fails during
 * bind.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import com.ixlarex.xddiandong.R;

public class InstructionsActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.InstructionsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.webview, "");
    target.webview = finder.castView(view, R.id.webview, "");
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
    // Clears both view fields; the back view's click listener is left in place.
    target.mTitle = null;
    target.webview = null;
  }
}
