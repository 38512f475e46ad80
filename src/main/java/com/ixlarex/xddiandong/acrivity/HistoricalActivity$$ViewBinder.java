/*
 * Binds HistoricalActivity's views for ButterKnife. bind looks up each required view by id in the
 * source, casts it to the target field's type and assigns it. It then sets a debounced click
 * listener on the title bar's left view that calls target.left(). unbind clears the view fields so
 * the target no longer holds them.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class HistoricalActivity$$ViewBinder<T extends HistoricalActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted description when the id is not in the source, so
		// each of these ids must exist in the layout.
		view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
		target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
		view = finder.findRequiredView(source, R.id.speed, "field 'mSpeed'");
		target.mSpeed = finder.castView(view, R.id.speed, "field 'mSpeed'");
		view = finder.findRequiredView(source, R.id.mileage, "field 'mMileage'");
		target.mMileage = finder.castView(view, R.id.mileage, "field 'mMileage'");
		view = finder.findRequiredView(source, R.id.state, "field 'mState'");
		target.mState = finder.castView(view, R.id.state, "field 'mState'");
		view = finder.findRequiredView(source, R.id.seekbar, "field 'processBar'");
		target.processBar = finder.castView(view, R.id.seekbar, "field 'processBar'");
		view = finder.findRequiredView(source, R.id.xiaodao_car, "field 'xiaodao_car'");
		target.xiaodao_car = finder.castView(view, R.id.xiaodao_car, "field 'xiaodao_car'");
		view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
		// DebouncingOnClickListener collapses rapid repeated clicks, so a quick double tap calls
		// left() once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.left();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.mTitle = null;
		target.mSpeed = null;
		target.mMileage = null;
		target.mState = null;
		target.processBar = null;
		target.xiaodao_car = null;
	}
}
