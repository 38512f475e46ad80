/*
 * Binds LoginActivity's two buttons to their fields, and gives them and the back arrow debounced
 * listeners that call login, virtual_experience and left. findRequiredView fails when an id is
 * missing from the layout. unbind clears the two button fields and leaves the listeners on the
 * views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    public LoginActivity$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view = finder.findRequiredView(source, R.id.login_register, "field 'mLoginRegister' and method 'login'");
        target.mLoginRegister = finder.castView(view, R.id.login_register, "field 'mLoginRegister'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.login();
            }
        });
        view = finder.findRequiredView(source, R.id.virtual_experience_btn, "field 'mVirtualExperienceBtn' and method 'virtual_experience'");
        target.mVirtualExperienceBtn = finder.castView(view, R.id.virtual_experience_btn, "field 'mVirtualExperienceBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.virtual_experience();
            }
        });
        // The back arrow has no field, only the left handler, so unbind has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.left();
            }
        });
    }

    /**
     * Nulls both button fields so the target no longer holds its views once unbound.
     */
    public void unbind(T target) {
        target.mLoginRegister = null;
        target.mVirtualExperienceBtn = null;
    }
}
