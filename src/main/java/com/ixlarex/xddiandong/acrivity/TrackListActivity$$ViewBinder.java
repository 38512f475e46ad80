/*
 * Connects a TrackListActivity to its layout. bind stores the title, list and date views in
 * mTitle, mListview and now_time. It gives four views click listeners that call the activity's
 * now_time, left, Thedaybefore and Afteroneday methods. Each listener is a
 * DebouncingOnClickListener, which ignores repeated rapid clicks. unbind clears only the three
 * stored fields.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class TrackListActivity$$ViewBinder<T extends TrackListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
    // This view is both a stored field and a click target: it is cast into now_time and also
    // receives a listener that calls target.now_time().
    view = finder.findRequiredView(source, R.id.now_time, "field 'now_time' and method 'now_time'");
    target.now_time = finder.castView(view, R.id.now_time, "field 'now_time'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.now_time();
      }
    });
    // The title_left, Thedaybefore and Afteroneday views only receive listeners and are not
    // stored, so unbind has no field of theirs to clear.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.Thedaybefore, "method 'Thedaybefore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.Thedaybefore();
      }
    });
    view = finder.findRequiredView(source, R.id.Afteroneday, "method 'Afteroneday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.Afteroneday();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mListview = null;
    target.now_time = null;
  }
}
