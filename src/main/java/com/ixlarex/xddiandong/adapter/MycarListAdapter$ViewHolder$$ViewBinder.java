/*
 * Binds the single device_name TextView of a MycarListAdapter row into its ViewHolder and clears
 * it on unbind. bind fails with the quoted field name if the row has no such id.
 */
package com.ixlarex.xddiandong.adapter;

import android.view.View;

import com.ixlarex.xddiandong.R;

public class MycarListAdapter$ViewHolder$$ViewBinder<T extends com.ixlarex.xddiandong.adapter.MycarListAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_name, "field 'device_name'");
    target.device_name = finder.castView(view, R.id.device_name, "field 'device_name'");
  }

  @Override public void unbind(T target) {
    target.device_name = null;
  }
}
