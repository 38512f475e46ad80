/*
 * Wires CyclingStatisticsActivity's title text, web view and progress bar to its fields and sends
 * back-button clicks to left(). unbind drops the three view references but leaves the click
 * listener in place.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CyclingStatisticsActivity$$ViewBinder<T extends CyclingStatisticsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.pb_progress, "field 'pbProgress'");
    target.pbProgress = finder.castView(view, R.id.pb_progress, "field 'pbProgress'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap runs
    // left() only once.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.left();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.webview = null;
    target.pbProgress = null;
  }
}
