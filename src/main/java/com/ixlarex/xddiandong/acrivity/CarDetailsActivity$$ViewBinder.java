/*
 * Connects the car details screen's views for ButterKnife. bind stores the title text, the
 * horizontal strip and the vertical list in the target's fields. It sends taps on title_right to
 * title_right(), which opens the binding screen, and taps on title_left to left(), which closes
 * it. unbind clears the three fields but leaves the click listeners in place.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.HorizontalListView;

public class CarDetailsActivity$$ViewBinder<T extends CarDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // The horizontal strip is cast to the app's own HorizontalListView type, so the view at this
    // id must be of that class or the cast fails.
    view = finder.findRequiredView(source, R.id.horizontallistview, "field 'horizontalListView'");
    target.horizontalListView = finder.castView(view, R.id.horizontallistview, "field 'horizontalListView'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
    view = finder.findRequiredView(source, R.id.title_right, "method 'title_right'");
    // Debouncing drops repeat taps in quick succession, so one burst opens the binding screen
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.title_right();
      }
    });
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.left();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.horizontalListView = null;
    target.mListview = null;
  }
}
