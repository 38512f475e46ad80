/*
 * Connects the contact screen's views for ButterKnife. bind looks up the title text, the list and
 * two clickable views in source, and stores the first two in the target's fields. It sends taps on
 * title_left to left() and taps on add_contact to add_contact(). unbind clears only the two
 * fields.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CarContactActivity$$ViewBinder<T extends CarContactActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from source, so the
    // layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.liseView, "field 'mLiseView'");
    target.mLiseView = finder.castView(view, R.id.liseView, "field 'mLiseView'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    // The debouncing listener ignores repeat taps in quick succession, so a burst of taps makes
    // one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.add_contact, "method 'add_contact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.add_contact();
      }
    });
  }

  /**
   * The click listeners stay attached to the views; only the field references are dropped here.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.mLiseView = null;
  }
}
