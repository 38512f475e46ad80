/*
 * Connects TaskDetailsActivity to its layout for ButterKnife: bind() assigns the title TextView
 * and the WebView to target fields and forwards debounced taps on title_left to left(). A missing
 * id fails at bind time, and unbind() clears only the two field references.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class TaskDetailsActivity$$ViewBinder<T extends TaskDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.left();
      }
    });
  }

  /**
   * The title_left listener set in bind() is not removed here.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.webview = null;
  }
}
