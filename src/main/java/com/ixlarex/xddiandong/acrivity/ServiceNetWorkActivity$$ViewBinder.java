/*
 * Binds ServiceNetWorkActivity's title, list and search-box fields to their layout views and sends
 * debounced clicks on title_left to its left method. unbind clears those three fields again, so
 * the activity keeps no view references after unbinding.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.ClearEditText;

public class ServiceNetWorkActivity$$ViewBinder<T extends ServiceNetWorkActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, and castView
    // converts the view to the field's declared type. A layout change that drops or retypes one of
    // these views therefore breaks binding.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.liseView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.liseView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.edit_text, "field 'edit_text'");
    target.edit_text = finder.castView(view, R.id.edit_text, "field 'edit_text'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.mListView = null;
    target.edit_text = null;
  }
}
