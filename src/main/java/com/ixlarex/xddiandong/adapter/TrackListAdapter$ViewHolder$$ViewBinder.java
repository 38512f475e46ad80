package com.ixlarex.xddiandong.adapter;

import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;

/**
 * Assigns the five holder fields from the row layout by id.
 */
public class TrackListAdapter$ViewHolder$$ViewBinder<T extends TrackListAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * A missing id or a view of another type throws when a row is first inflated, so ids and field
     * types must stay matched to the layout.
     */
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mTime = finder.castView(finder.findRequiredView(source, R.id.time, "field 'mTime'"), R.id.time, "field 'mTime'");
        target.mDistance = finder.castView(finder.findRequiredView(source, R.id.distance, "field 'mDistance'"), R.id.distance, "field 'mDistance'");
        target.mSpeed = finder.castView(finder.findRequiredView(source, R.id.speed, "field 'mSpeed'"), R.id.speed, "field 'mSpeed'");
        target.mCompany = finder.castView(finder.findRequiredView(source, R.id.company, "field 'mCompany'"), R.id.company, "field 'mCompany'");
        target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    }

    /**
     * Nulls every holder field, releasing the row's views.
     */
    @Override public void unbind(T target) {
        target.mTime = null;
        target.mDistance = null;
        target.mSpeed = null;
        target.mCompany = null;
        target.date = null;
    }
}
