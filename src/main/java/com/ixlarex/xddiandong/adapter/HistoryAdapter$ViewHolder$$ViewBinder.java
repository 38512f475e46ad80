/*
 * Binds a HistoryAdapter row into its ViewHolder: four TextViews (name, time, connect, reply) and
 * the LinearLayout linear that holds the row's images. bind must run before the adapter touches
 * these fields. Every lookup is required, so a missing id fails at once with the quoted field
 * name. unbind sets all five references back to null.
 */
package com.ixlarex.xddiandong.adapter;

import android.view.View;

import com.ixlarex.xddiandong.R;

public class HistoryAdapter$ViewHolder$$ViewBinder<T extends com.ixlarex.xddiandong.adapter.HistoryAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.connect, "field 'connect'");
    target.connect = finder.castView(view, R.id.connect, "field 'connect'");
    view = finder.findRequiredView(source, R.id.reply, "field 'reply'");
    target.reply = finder.castView(view, R.id.reply, "field 'reply'");
    view = finder.findRequiredView(source, R.id.linear, "field 'linear'");
    target.linear = finder.castView(view, R.id.linear, "field 'linear'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.time = null;
    target.connect = null;
    target.reply = null;
    target.linear = null;
  }
}
