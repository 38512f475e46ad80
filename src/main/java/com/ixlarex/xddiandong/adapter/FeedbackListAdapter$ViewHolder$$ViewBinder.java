/*
 * Binds the four TextViews of a FeedbackListAdapter row (date, time, connect, reply) into its
 * ViewHolder, and nulls them again on unbind. Each lookup uses findRequiredView, so a layout
 * missing any of these ids fails at bind time with the quoted field name instead of leaving a null
 * field.
 */
package com.ixlarex.xddiandong.adapter;

import android.view.View;

import com.ixlarex.xddiandong.R;

public class FeedbackListAdapter$ViewHolder$$ViewBinder<T extends com.ixlarex.xddiandong.adapter.FeedbackListAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.connect, "field 'connect'");
    target.connect = finder.castView(view, R.id.connect, "field 'connect'");
    view = finder.findRequiredView(source, R.id.reply, "field 'reply'");
    target.reply = finder.castView(view, R.id.reply, "field 'reply'");
  }

  @Override public void unbind(T target) {
    target.date = null;
    target.time = null;
    target.connect = null;
    target.reply = null;
  }
}
