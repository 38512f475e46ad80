/*
 * Connects AddContactActivity to its layout. bind looks up each required view by id, casts it to
 * the type of the matching field and stores it. It then routes clicks on the title_left and sure
 * views to the activity's left() and sure() methods. unbind clears the stored view fields so the
 * activity no longer holds them, but the click listeners set in bind stay on the views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class AddContactActivity$$ViewBinder<T extends AddContactActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;

    // findRequiredView throws, naming the quoted field in its message, when the id is missing from
    // the layout. A layout change that drops any of these ids therefore fails at bind time instead
    // of leaving a null field.
    target.mTitle = finder.castView(finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
    target.edit_nickname = finder.castView(finder.findRequiredView(source, R.id.edit_nickname, "field 'edit_nickname'"), R.id.edit_nickname, "field 'edit_nickname'");
    target.edit_phone = finder.castView(finder.findRequiredView(source, R.id.edit_phone, "field 'edit_phone'"), R.id.edit_phone, "field 'edit_phone'");
    target.BOOT = finder.castView(finder.findRequiredView(source, R.id.BOOT, "field 'BOOT'"), R.id.BOOT, "field 'BOOT'");
    target.SEAT = finder.castView(finder.findRequiredView(source, R.id.SEAT, "field 'SEAT'"), R.id.SEAT, "field 'SEAT'");
    target.POWR = finder.castView(finder.findRequiredView(source, R.id.POWR, "field 'POWR'"), R.id.POWR, "field 'POWR'");
    target.PROTECT = finder.castView(finder.findRequiredView(source, R.id.PROTECT, "field 'PROTECT'"), R.id.PROTECT, "field 'PROTECT'");
    target.LOCATION = finder.castView(finder.findRequiredView(source, R.id.LOCATION, "field 'LOCATION'"), R.id.LOCATION, "field 'LOCATION'");
    target.TRAIL = finder.castView(finder.findRequiredView(source, R.id.TRAIL, "field 'TRAIL'"), R.id.TRAIL, "field 'TRAIL'");

    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    // DebouncingOnClickListener ignores further clicks until the first one has been handled, so a
    // quick double tap on sure does not send two add-contact requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });

    view = finder.findRequiredView(source, R.id.sure, "method 'sure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sure();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.edit_nickname = null;
    target.edit_phone = null;
    target.BOOT = null;
    target.SEAT = null;
    target.POWR = null;
    target.PROTECT = null;
    target.LOCATION = null;
    target.TRAIL = null;
  }
}
