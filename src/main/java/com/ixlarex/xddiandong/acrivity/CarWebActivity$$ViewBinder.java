/*
 * Connects CarWebActivity to its inflated layout: bind looks up the web view and four clickable
 * views by id, stores the web view in the activity's field, and sends each click to the activity
 * method with the matching name. unbind clears only the web view field.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CarWebActivity$$ViewBinder<T extends CarWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, putting the description string in its message, when the id is absent
    // from the layout, so every id used here must exist in activity_carwebview.
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    // DebouncingOnClickListener ignores further clicks until the one it is dispatching has been
    // handled, so a quick double tap on the back view calls left once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.left();
        }
      });
    view = finder.findRequiredView(source, R.id.relative_car_location, "method 'relative_car_location'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.relative_car_location();
        }
      });
    view = finder.findRequiredView(source, R.id.relative_my_location, "method 'relative_my_location'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.relative_my_location();
        }
      });
    view = finder.findRequiredView(source, R.id.navigation, "method 'navigation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.navigation();
        }
      });
  }

  @Override public void unbind(T target) {
    target.webview = null;
  }
}
