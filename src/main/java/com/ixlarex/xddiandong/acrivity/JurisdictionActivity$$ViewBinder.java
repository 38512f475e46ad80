/*
 * Wires JurisdictionActivity's layout to its fields and click handlers. bind looks up each
 * required view in the source and casts it into the matching field. The six permission toggles,
 * the delete text and the back arrow each get a debounced listener that calls the handler of the
 * same name on the target. unbind clears only the fields and leaves the listeners on the views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class JurisdictionActivity$$ViewBinder<T extends JurisdictionActivity> implements ButterKnife.ViewBinder<T> {
    public JurisdictionActivity$$ViewBinder() {
    }

    /**
     * findRequiredView fails with the quoted description when an id is absent from the layout, so
     * a missing view stops binding right there instead of leaving a null field. The description
     * strings only feed those error messages.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mTitle = finder.castView(finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
        // The view is looked up once, then both stored in title_right and given its listener.
        View view = finder.findRequiredView(source, R.id.title_right, "field 'title_right' and method 'title_right'");
        target.title_right = finder.castView(view, R.id.title_right, "field 'title_right'");
        // DebouncingOnClickListener drops clicks that arrive too fast after another, so a quick
        // double tap on a toggle calls its handler once instead of sending two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.title_right();
            }
        });
        target.mPhone = finder.castView(finder.findRequiredView(source, R.id.phone, "field 'mPhone'"), R.id.phone, "field 'mPhone'");
        target.mName = finder.castView(finder.findRequiredView(source, R.id.name, "field 'mName'"), R.id.name, "field 'mName'");
        target.name_head = finder.castView(finder.findRequiredView(source, R.id.name_head, "field 'name_head'"), R.id.name_head, "field 'name_head'");
        view = finder.findRequiredView(source, R.id.BOOT, "field 'BOOT' and method 'BOOT'");
        target.BOOT = finder.castView(view, R.id.BOOT, "field 'BOOT'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.BOOT();
            }
        });
        view = finder.findRequiredView(source, R.id.SEAT, "field 'SEAT' and method 'SEAT'");
        target.SEAT = finder.castView(view, R.id.SEAT, "field 'SEAT'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.SEAT();
            }
        });
        // The layout id POWR feeds the field and handler named POWER.
        view = finder.findRequiredView(source, R.id.POWR, "field 'POWER' and method 'POWER'");
        target.POWER = finder.castView(view, R.id.POWR, "field 'POWER'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.POWER();
            }
        });
        view = finder.findRequiredView(source, R.id.LOCATION, "field 'LOCATION' and method 'LOCATION'");
        target.LOCATION = finder.castView(view, R.id.LOCATION, "field 'LOCATION'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.LOCATION();
            }
        });
        view = finder.findRequiredView(source, R.id.TRAIL, "field 'TRAIL' and method 'TRAIL'");
        target.TRAIL = finder.castView(view, R.id.TRAIL, "field 'TRAIL'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.TRAIL();
            }
        });
        view = finder.findRequiredView(source, R.id.PROTECT, "field 'PROTECT' and method 'PROTECT'");
        target.PROTECT = finder.castView(view, R.id.PROTECT, "field 'PROTECT'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.PROTECT();
            }
        });
        target.setting_master = finder.castView(finder.findRequiredView(source, R.id.setting_master, "field 'setting_master'"), R.id.setting_master, "field 'setting_master'");
        // title_left has no field on the target, only the left handler, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.left();
            }
        });
    }

    /**
     * Nulls every field bound above so the target no longer holds its views; the click listeners
     * set in bind stay on the views.
     */
    public void unbind(T target) {
        target.mTitle = null;
        target.title_right = null;
        target.mPhone = null;
        target.mName = null;
        target.name_head = null;
        target.BOOT = null;
        target.SEAT = null;
        target.POWER = null;
        target.LOCATION = null;
        target.TRAIL = null;
        target.PROTECT = null;
        target.setting_master = null;
    }
}
