/*
 * Connects NickNameSettingActivity to its layout. bind finds the title view, the right title view
 * and the nickname input by id and casts them into the activity's fields. It gives debounced click
 * listeners to the right title view, which calls save_btn(), and to the left title view, which
 * calls left(). unbind nulls the three stored fields.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class NickNameSettingActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.NickNameSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // One lookup fills mTitleRight and also receives the listener that submits the nickname.
    view = finder.findRequiredView(source, R.id.title_right, "field 'mTitleRight' and method 'save_btn'");
    target.mTitleRight = finder.castView(view, R.id.title_right, "field 'mTitleRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.save_btn();
        }
      });
    view = finder.findRequiredView(source, R.id.nick_name_edit, "field 'nick_name_edit'");
    target.nick_name_edit = finder.castView(view, R.id.nick_name_edit, "field 'nick_name_edit'");
    // The left title view is found only for its click handler and is not stored.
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
    target.mTitleRight = null;
    target.nick_name_edit = null;
  }
}
