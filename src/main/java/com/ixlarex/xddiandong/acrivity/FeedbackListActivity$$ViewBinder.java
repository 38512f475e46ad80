/*
 * Binds the feedback-list screen's title text and list view to the activity's fields, and routes
 * the two title-bar buttons to left() and title_right(). bind must run before those fields are
 * read, and unbind sets the two view fields back to null.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class FeedbackListActivity$$ViewBinder<T extends FeedbackListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.liseView, "field 'listview'");
    target.listview = finder.castView(view, R.id.liseView, "field 'listview'");
    // The title-bar buttons are looked up only to attach click handlers, so no field holds them
    // and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.title_right, "method 'title_right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.title_right();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.listview = null;
  }
}
