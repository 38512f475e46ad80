/*
 * Binds FaultDetailsActivity to its layout. bind finds eight required views by id in source and
 * casts each into the same-named target field. It then makes the title_left view call left through
 * a debounced click listener. unbind sets those eight fields back to null but leaves the listener
 * attached.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class FaultDetailsActivity$$ViewBinder<T extends FaultDetailsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails with the quoted description if the layout lacks that id, and castView
        // fails if the view's type does not match the field.
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.fault_car_name, "field 'fault_car_name'");
        target.fault_car_name = finder.castView(view, R.id.fault_car_name, "field 'fault_car_name'");
        view = finder.findRequiredView(source, R.id.time, "field 'time'");
        target.time = finder.castView(view, R.id.time, "field 'time'");
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.address, "field 'address'");
        target.address = finder.castView(view, R.id.address, "field 'address'");
        view = finder.findRequiredView(source, R.id.connect, "field 'connect'");
        target.connect = finder.castView(view, R.id.connect, "field 'connect'");
        view = finder.findRequiredView(source, R.id.linear, "field 'linear'");
        target.linear = finder.castView(view, R.id.linear, "field 'linear'");
        view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
        // The debouncing listener ignores repeat clicks arriving in quick succession, so a double
        // tap does not call left twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.left();
            }
        });
    }

    @Override public void unbind(T target) {
        target.title = null;
        target.image = null;
        target.fault_car_name = null;
        target.time = null;
        target.phone = null;
        target.address = null;
        target.connect = null;
        target.linear = null;
    }
}
