/*
 * Binds FailureReportingActivity to its layout. bind looks up each required view in source by id
 * and casts it into the matching target field. It also installs click listeners that call the
 * activity's left, title_right and escalation handlers. unbind clears only the three view fields
 * and leaves the listeners on their views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class FailureReportingActivity$$ViewBinder<T extends FailureReportingActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the layout lacks the id, and puts the quoted description in
        // its error message.
        view = finder.findRequiredView(source, R.id.image_layout, "field 'linearLayout'");
        target.linearLayout = finder.castView(view, R.id.image_layout, "field 'linearLayout'");
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.connect, "field 'connect'");
        target.connect = finder.castView(view, R.id.connect, "field 'connect'");
        view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
        // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a double
        // tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.left();
            }
        });
        view = finder.findRequiredView(source, R.id.title_right, "method 'title_right'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.title_right();
            }
        });
        view = finder.findRequiredView(source, R.id.escalation, "method 'escalation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.escalation();
            }
        });
    }

    @Override public void unbind(T target) {
        target.linearLayout = null;
        target.phone = null;
        target.connect = null;
    }
}
