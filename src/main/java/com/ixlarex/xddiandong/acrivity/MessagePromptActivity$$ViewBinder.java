/*
 * Connects MessagePromptActivity to its layout. bind finds the title text view and the toggle by
 * id, casts them into the activity's fields, and gives the left title view a debounced click
 * listener that calls left(). unbind clears both fields so the activity no longer holds the views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class MessagePromptActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.MessagePromptActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.Message_prompt, "field 'Message_prompt'");
    target.Message_prompt = finder.castView(view, R.id.Message_prompt, "field 'Message_prompt'");
    // The left title view is found only to attach its click handler and is never stored, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.left();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.Message_prompt = null;
  }
}
