/*
 * Binds the fault-history screen's views for ButterKnife. bind finds the title text and the list
 * view in source and stores them on the target. It then attaches debounced click listeners that
 * send the right and left title-bar buttons to the target's title_right and left methods. unbind
 * clears only the two stored fields; the listeners stay on their views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class FaultHistoryActivity$$ViewBinder<T extends com.ixlarex.xddiandong.acrivity.FaultHistoryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
        target.listview = finder.castView(view, R.id.listview, "field 'listview'");
        // The two button views are not kept on the target. Each lookup only serves to attach a
        // listener, and it fails the bind if the layout lacks that id.
        view = finder.findRequiredView(source, R.id.title_right, "method 'title_right'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.title_right();
            }
        });
        view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.left();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.title = null;
        target.listview = null;
    }
}
