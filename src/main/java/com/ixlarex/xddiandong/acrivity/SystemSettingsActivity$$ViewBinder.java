/*
 * Connects SystemSettingsActivity to its layout for ButterKnife. bind() assigns the title and
 * cache-size TextViews to target fields and attaches a debounced click listener to each of seven
 * views, forwarding the tap to the matching target method. Each lookup uses findRequiredView, so a
 * layout missing any of these ids fails at bind time with the quoted description in the error.
 * unbind() clears only the two field references; the click listeners stay on their views.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class SystemSettingsActivity$$ViewBinder<T extends SystemSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target member and is used only in the error raised when the view
    // is missing.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.clear_cache_text, "field 'clear_cache_text'");
    target.clear_cache_text = finder.castView(view, R.id.clear_cache_text, "field 'clear_cache_text'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    // The debouncing listener ignores repeated taps that come in quick succession, so a double tap
    // opens one screen or one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.left();
      }
    });
    view = finder.findRequiredView(source, R.id.account_information, "method 'account_information'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.account_information();
      }
    });
    view = finder.findRequiredView(source, R.id.about_app_relative, "method 'about_app_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.about_app_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.message_relative, "method 'message_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.message_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.clear_cache_relative, "method 'clear_cache_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clear_cache_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.switch_account, "method 'switch_account'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switch_account();
      }
    });
    view = finder.findRequiredView(source, R.id.Log_out, "method 'Log_out'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Log_out();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind() are not removed.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.clear_cache_text = null;
  }
}
