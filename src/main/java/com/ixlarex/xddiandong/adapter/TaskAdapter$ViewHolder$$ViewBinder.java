/*
 * ButterKnife uses this class to fill a TaskAdapter.ViewHolder's four annotated views from a row
 * and to clear them. ButterKnife finds it by this exact name.
 */
package com.ixlarex.xddiandong.adapter;

import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;

public class TaskAdapter$ViewHolder$$ViewBinder<T extends TaskAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Looks up each id, casts it to the field's type and fails with the quoted field name if the
     * view is missing. connect is cast to the holder's MarqueTextView type.
     */
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mTime = finder.castView(finder.findRequiredView(source, R.id.time, "field 'mTime'"), R.id.time, "field 'mTime'");
        target.connect = finder.castView(finder.findRequiredView(source, R.id.connect, "field 'connect'"), R.id.connect, "field 'connect'");
        target.address = finder.castView(finder.findRequiredView(source, R.id.address, "field 'address'"), R.id.address, "field 'address'");
        target.activity_image = finder.castView(finder.findRequiredView(source, R.id.activity_image, "field 'activity_image'"), R.id.activity_image, "field 'activity_image'");
    }

    /**
     * Clears every view reference held by the holder.
     */
    @Override public void unbind(T target) {
        target.mTime = null;
        target.connect = null;
        target.address = null;
        target.activity_image = null;
    }
}
