/*
 * Fills a CarColorAdapter.ViewHolder's btn_color from a row view and clears it again.
 * ButterKnife.bind in the holder's constructor runs bind, passing the row as source.
 */
package com.ixlarex.xddiandong.adapter;

import android.view.View;

import com.ixlarex.xddiandong.R;

public class CarColorAdapter$ViewHolder$$ViewBinder<T extends com.ixlarex.xddiandong.adapter.CarColorAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws with the quoted field description if the row has no view with this id.
    view = finder.findRequiredView(source, R.id.btn_color, "field 'btn_color'");
    target.btn_color = finder.castView(view, R.id.btn_color, "field 'btn_color'");
  }

  @Override public void unbind(T target) {
    target.btn_color = null;
  }
}
