/*
 * Binds the forgot-password screen's title, phone, code and password fields, the show-password
 * checkbox and the get-code label to the activity. It also routes four clicks to get_code(),
 * left(), image() and next_sure(). Every lookup uses findRequiredView, so a layout missing any of
 * these ids fails at bind time rather than later.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class ForgotPasswordActivity$$ViewBinder<T extends ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.edit_number, "field 'mEditNumber'");
    target.mEditNumber = finder.castView(view, R.id.edit_number, "field 'mEditNumber'");
    view = finder.findRequiredView(source, R.id.edit_code, "field 'mEditCode'");
    target.mEditCode = finder.castView(view, R.id.edit_code, "field 'mEditCode'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassWord'");
    target.mPassWord = finder.castView(view, R.id.password, "field 'mPassWord'");
    view = finder.findRequiredView(source, R.id.password_gone_image, "field 'mPasswordGoneImage'");
    target.mPasswordGoneImage = finder.castView(view, R.id.password_gone_image, "field 'mPasswordGoneImage'");
    // The get-code view is both a field and a click target, so the same view is cast into mGetCode
    // and then given its listener.
    view = finder.findRequiredView(source, R.id.get_code, "field 'mGetCode' and method 'get_code'");
    target.mGetCode = finder.castView(view, R.id.get_code, "field 'mGetCode'");
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a fast double tap calls get_code only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.get_code();
      }
    });
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_image, "method 'image'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.image();
      }
    });
    view = finder.findRequiredView(source, R.id.next_sure, "method 'next_sure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.next_sure();
      }
    });
  }

  /**
   * Only the six view fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mEditNumber = null;
    target.mEditCode = null;
    target.mPassWord = null;
    target.mPasswordGoneImage = null;
    target.mGetCode = null;
  }
}
