/*
 * Binds the activity's title text and web view from the given source by id and routes clicks on
 * the back view to left() through a debouncing listener. unbind clears only the two view fields;
 * the click listener stays attached to the view.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class FunctionintroductionActivity$$ViewBinder<T extends FunctionintroductionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so the layout must
    // contain all three ids.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.webview = null;
  }
}
