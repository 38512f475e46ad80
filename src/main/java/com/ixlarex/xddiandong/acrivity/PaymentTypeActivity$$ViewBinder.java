/*
 * Connects PaymentTypeActivity to its inflated layout. bind stores the title view in mTitle and
 * gives the zhifubao_relative, weixin_relative and title_left views debounced click listeners that
 * call the matching methods on the target. unbind clears only mTitle.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class PaymentTypeActivity$$ViewBinder<T extends PaymentTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from source, so the layout must contain all
    // four ids before bind runs.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.zhifubao_relative, "method 'zhifubao_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.zhifubao_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.weixin_relative, "method 'weixin_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.weixin_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.title_left, "method 'titleLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.titleLeft();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
  }
}
