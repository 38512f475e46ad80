/*
 * Wires CommonProbleActivity's views to its fields and its click methods once the layout exists.
 * bind looks up the search box and the list by id and hooks the back and search buttons to left()
 * and title_right(). unbind clears only the two view fields.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.ClearEditText;

public class CommonProbleActivity$$ViewBinder<T extends CommonProbleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, naming the field in the message, so the
    // layout must contain every one of these ids.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.title_right, "method 'title_right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.title_right();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.listview = null;
  }
}
