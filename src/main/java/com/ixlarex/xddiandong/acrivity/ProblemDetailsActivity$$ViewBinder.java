/*
 * Binds ProblemDetailsActivity's title, question, answer, like icon and like count views into its
 * fields. It also attaches debounced click listeners to title_left and fabulous_relative that call
 * the target's left and fabulous_relative methods. Every lookup is required, so the layout must
 * contain all seven ids.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class ProblemDetailsActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.ProblemDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.problem, "field 'problem'");
    target.problem = finder.castView(view, R.id.problem, "field 'problem'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.fabulous_img, "field 'fabulous_img'");
    target.fabulous_img = finder.castView(view, R.id.fabulous_img, "field 'fabulous_img'");
    view = finder.findRequiredView(source, R.id.fabulous_number, "field 'fabulous_number'");
    target.fabulous_number = finder.castView(view, R.id.fabulous_number, "field 'fabulous_number'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
    // The like row is bound only for its click; debouncing keeps a quick double tap from starting
    // two like or unlike requests.
    view = finder.findRequiredView(source, R.id.fabulous_relative, "method 'fabulous_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabulous_relative();
      }
    });
  }

  /**
   * Clears the five view fields; the two click-only views have no fields to clear.
   */
  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.problem = null;
    target.content = null;
    target.fabulous_img = null;
    target.fabulous_number = null;
  }
}
