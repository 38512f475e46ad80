/*
 * Binds CodeActivity's title and edit text fields by id and sends clicks on the bingding view to
 * the target's bingding method through a debouncing listener. unbind clears the two fields, and
 * the click listener stays on its view.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CodeActivity$$ViewBinder<T extends CodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.<TextView>castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = finder.<EditText>castView(view, R.id.edit_text, "field 'mEditText'");
    // The description names the bound method in the error raised if this id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.bingding, "method 'bingding'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bingding();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mEditText = null;
  }
}
