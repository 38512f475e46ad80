/*
 * Looks up a list row's model text and image views by id and stores them in its ViewHolder,
 * throwing if the layout lacks either id; unbind clears both references again.
 */
package com.ixlarex.xddiandong.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;

public class ActivityModelAdapter$ViewHolder$$ViewBinder<T extends com.ixlarex.xddiandong.adapter.ActivityModelAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.model, "field 'model'");
    target.model = finder.castView(view, R.id.model, "field 'model'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  @Override public void unbind(T target) {
    target.model = null;
    target.image = null;
  }
}
