/*
 * Binds SettingPasswordActivity's password field and visibility checkbox to their layout views.
 * Debounced clicks on title_left and next_new_password go to the matching methods, and unbind
 * clears only the two fields.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class SettingPasswordActivity$$ViewBinder<T extends SettingPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.password_gone_image, "field 'mPasswordGone'");
    target.mPasswordGone = finder.castView(view, R.id.password_gone_image, "field 'mPasswordGone'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
    // Both buttons are looked up only to attach listeners and are not stored on the target, which
    // is why unbind leaves them alone.
    view = finder.findRequiredView(source, R.id.next_new_password, "method 'next_new_password'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next_new_password();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mPassword = null;
    target.mPasswordGone = null;
  }
}
