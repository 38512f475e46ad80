/*
 * Wires the password login screen's views into PasswordLoginActivity. bind finds each required
 * view by resource id in source, casts it into the matching target field, and attaches debounced
 * click listeners that forward to the activity's handler methods. unbind clears the six view
 * fields again, so it belongs after bind; the click listeners stay on the views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class PasswordLoginActivity$$ViewBinder<T extends PasswordLoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The title_right view is both a field and a click target, so it is looked up once and
        // reused for both. The description string is what ButterKnife reports if the id is missing
        // from the layout.
        View view = finder.findRequiredView(source, R.id.title_right, "field 'mTitleRight' and method 'title_right'");
        target.mTitleRight = finder.castView(view, R.id.title_right, "field 'mTitleRight'");
        // DebouncingOnClickListener drops a click that arrives while a previous one is still
        // pending, so a quick double tap does not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.title_right();
            }
        });
        target.mEditNumber = finder.castView(finder.findRequiredView(source, R.id.edit_number, "field 'mEditNumber'"), R.id.edit_number, "field 'mEditNumber'");
        target.mPassword = finder.castView(finder.findRequiredView(source, R.id.password, "field 'mPassword'"), R.id.password, "field 'mPassword'");
        target.mPasswordGoneImage = finder.castView(finder.findRequiredView(source, R.id.password_gone_image, "field 'mPasswordGoneImage'"), R.id.password_gone_image, "field 'mPasswordGoneImage'");
        target.mCheckboxReadLogin = finder.castView(finder.findRequiredView(source, R.id.checkbox_read_login, "field 'mCheckboxReadLogin'"), R.id.checkbox_read_login, "field 'mCheckboxReadLogin'");
        target.mRememberPasswordCheckbox = finder.castView(finder.findRequiredView(source, R.id.remember_password_checkbox, "field 'mRememberPasswordCheckbox'"), R.id.remember_password_checkbox, "field 'mRememberPasswordCheckbox'");
        ((View) finder.findRequiredView(source, R.id.title_left, "method 'left'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.left();
            }
        });
        ((View) finder.findRequiredView(source, R.id.delete_image, "method 'image'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.image();
            }
        });
        ((View) finder.findRequiredView(source, R.id.forgot_password, "method 'forgot_password'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.forgot_password();
            }
        });
        ((View) finder.findRequiredView(source, R.id.login, "method 'login'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.login();
            }
        });
    }

    /**
     * Only the field references are nulled; the listeners added in bind are not detached.
     */
    @Override
    public void unbind(T target) {
        target.mTitleRight = null;
        target.mEditNumber = null;
        target.mPassword = null;
        target.mPasswordGoneImage = null;
        target.mCheckboxReadLogin = null;
        target.mRememberPasswordCheckbox = null;
    }
}
