/*
 * Binds the feedback screen's views for ButterKnife. bind stores the image_layout container as
 * linearLayout and the connect text field on the target. It then attaches debounced click
 * listeners that call left for the back button and escalation for the submit button. unbind nulls
 * only those two fields, so the target must not use them again until it is rebound.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class FeedbackActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.FeedbackActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image_layout, "field 'linearLayout'");
        target.linearLayout = finder.castView(view, R.id.image_layout, "field 'linearLayout'");
        view = finder.findRequiredView(source, R.id.connect, "field 'connect'");
        target.connect = finder.castView(view, R.id.connect, "field 'connect'");
        view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.left();
            }
        });
        // findRequiredView fails the bind when the layout lacks an id, so the layout must contain
        // all four ids looked up here.
        view = finder.findRequiredView(source, R.id.escalation, "method 'escalation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.escalation();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.linearLayout = null;
        target.connect = null;
    }
}
