/*
 * Wires RechargeActivity's views for ButterKnife: bind finds each required view in the source by
 * id, casts it into the matching target field, and makes the title-left view call target.left() on
 * click; unbind clears the three fields it set.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class RechargeActivity$$ViewBinder<T extends RechargeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the given description, when the layout lacks the id, so the
    // layout must contain title, webview, pb_progress and title_left.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.pb_progress, "field 'pbProgress'");
    target.pbProgress = finder.castView(view, R.id.pb_progress, "field 'pbProgress'");
    // The click goes through a DebouncingOnClickListener, so a quick burst of taps reaches left()
    // only once.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.left();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mWebView = null;
    target.pbProgress = null;
  }
}
