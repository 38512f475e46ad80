/*
 * Connects AboutAPPActivity to its inflated layout in the form ButterKnife expects. bind looks up
 * three TextViews into the activity's fields and attaches click listeners to five views, each
 * forwarding to the matching handler method. unbind clears the fields again. Every lookup uses
 * findRequiredView, whose description string names the target field or method in the failure
 * raised when the view is absent.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class AboutAPPActivity$$ViewBinder<T extends AboutAPPActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView finds the view by id in source. castView then converts it to the
        // field's declared type, reusing the same id and description for its error.
        target.title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        target.version_name = finder.castView(finder.findRequiredView(source, R.id.version_name, "field 'version_name'"), R.id.version_name, "field 'version_name'");
        target.red_oval = finder.castView(finder.findRequiredView(source, R.id.red_oval, "field 'red_oval'"), R.id.red_oval, "field 'red_oval'");

        // One local is reused for every clickable view. DebouncingOnClickListener drops a click
        // that comes too soon after another, so a double tap does not run a handler twice.
        View view;
        view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.left();
            }
        });

        view = finder.findRequiredView(source, R.id.update_relative, "method 'update_relative'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.update_relative();
            }
        });


        view = finder.findRequiredView(source, R.id.nickname_relative, "method 'nickname_relative'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.nickname_relative();
            }
        });

        view = finder.findRequiredView(source, R.id.TermsofUse, "method 'TermsofUse'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.TermsofUse();
            }
        });

        view = finder.findRequiredView(source, R.id.read_privacy, "method 'read_privacy'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.read_privacy();
            }
        });


    }

    /**
     * Only the field references are cleared; the click listeners stay attached to their views.
     */
    @Override
    public void unbind(T target) {
        target.title = null;
        target.version_name = null;
        target.red_oval = null;

    }
}
