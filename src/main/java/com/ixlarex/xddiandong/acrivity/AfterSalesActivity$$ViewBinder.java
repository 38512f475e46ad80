/*
 * Connects AfterSalesActivity to its layout. It finds the title TextView and the WebView by id,
 * stores them in the activity's fields and routes clicks on title_left to left(). unbind clears
 * both fields.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class AfterSalesActivity$$ViewBinder<T extends AfterSalesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;

    target.mTitle = finder.castView(finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
    target.webview = finder.castView(finder.findRequiredView(source, R.id.webview, ""), R.id.webview, "");

    // The debouncing listener drops repeat taps until the first one has been handled.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.webview = null;
  }
}
