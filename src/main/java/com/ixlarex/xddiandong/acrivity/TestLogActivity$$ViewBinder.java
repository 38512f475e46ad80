/*
 * Connects a TestLogActivity's three TextView fields to the views with ids text, text1 and text2.
 * bind looks up each required view through the finder and casts it into its field. unbind sets the
 * same three fields back to null.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;

public class TestLogActivity$$ViewBinder<T extends TestLogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error ButterKnife raises when the layout has
    // no view with this id.
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
  }

  @Override public void unbind(T target) {
    target.text = null;
    target.text1 = null;
    target.text2 = null;
  }
}
