/*
 * Binds RechargeRecordActivity's list view and four click targets for ButterKnife. The list goes
 * into mListView, while rb0, rb1, rb2 and title_left each get a debouncing listener that calls the
 * target method of the same name. unbind clears only mListView, the single field this binder
 * assigns.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class RechargeRecordActivity$$ViewBinder<T extends RechargeRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout id is spelled liseView, so renaming it there means changing this lookup and the
    // @Bind in the activity together.
    view = finder.findRequiredView(source, R.id.liseView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.liseView, "field 'mListView'");
    // findRequiredView fails when an id is missing, so all four clickable ids must exist in the
    // layout.
    view = finder.findRequiredView(source, R.id.rb0, "method 'rb0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.rb0();
      }
    });
    view = finder.findRequiredView(source, R.id.rb1, "method 'rb1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.rb1();
      }
    });
    view = finder.findRequiredView(source, R.id.rb2, "method 'rb2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.rb2();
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
    target.mListView = null;
  }
}
