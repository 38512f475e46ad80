/*
 * Wires ChoiceCarActivity's layout to its fields and click handlers. bind looks up each id in
 * source, casts the pager and the radio group into the target's fields, and attaches click
 * listeners that call left, determine and title_right. The description string passed with each
 * lookup names the field or method in the error raised when that id is not found. unbind clears
 * only the two fields; the click listeners stay attached to their views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.MyViewPager;

public class ChoiceCarActivity$$ViewBinder<T extends ChoiceCarActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.<MyViewPager>castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.pager_radiogroup, "field 'pager_radiogroup'");
    target.pager_radiogroup = finder.<RadioGroup>castView(view, R.id.pager_radiogroup, "field 'pager_radiogroup'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    // A debouncing listener ignores a second click that arrives before the first has been handled,
    // so a fast double tap calls left only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.determine, "method 'determine'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.determine();
      }
    });
    view = finder.findRequiredView(source, R.id.title_right, "method 'title_right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.title_right();
      }
    });
  }

  /**
   * Nulling the fields drops the activity's references to these views so they can be released.
   */
  @Override public void unbind(T target) {
    target.viewpager = null;
    target.pager_radiogroup = null;
  }
}
