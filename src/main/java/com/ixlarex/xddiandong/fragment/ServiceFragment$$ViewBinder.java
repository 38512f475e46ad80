/*
 * Connects ServiceFragment's layout to its view fields and click handlers through ButterKnife's
 * Finder. bind looks up each id in the source and stores five views in the target's
 * package-visible fields. It then puts a DebouncingOnClickListener on thirteen more views, and
 * each listener forwards to one no-argument method on the target. unbind clears only those five
 * fields, so the listeners stay on their views. ButterKnife.bind in the fragment's onCreateView is
 * what calls bind.
 */
package com.ixlarex.xddiandong.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class ServiceFragment$$ViewBinder<T extends ServiceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes into the error that findRequiredView raises when the id is not
    // in the inflated layout. A renamed layout id therefore fails at bind time instead of leaving
    // a null field behind.
    view = finder.findRequiredView(source, R.id.view_status, "field 'view_status'");
    // view_status is declared as a plain View, so it needs no type check. The four TextView fields
    // below go through castView, which reports a wrong view type using the same description.
    target.view_status = (View) view;
    view = finder.findRequiredView(source, R.id.network_name, "field 'network_name'");
    target.network_name = finder.castView(view, R.id.network_name, "field 'network_name'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.network_address_name, "field 'network_address_name'");
    target.network_address_name = finder.castView(view, R.id.network_address_name, "field 'network_address_name'");
    view = finder.findRequiredView(source, R.id.network_address_location, "field 'network_address_location'");
    target.network_address_location = finder.castView(view, R.id.network_address_location, "field 'network_address_location'");
    view = finder.findRequiredView(source, R.id.instructions_relative, "method 'instructions_relative'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The listener captures target as a final reference, so each clickable view keeps the
        // fragment reachable for as long as it holds this listener.
        target.instructions_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.query_linear, "method 'query_linear'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.query_linear();
      }
    });
    view = finder.findRequiredView(source, R.id.Recharge_linear, "method 'Recharge_linear'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Recharge_linear();
      }
    });
    view = finder.findRequiredView(source, R.id.Failure_repair_relative, "method 'Failure_repair_relative'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Failure_repair_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.feedback_relative, "method 'feedback_relative'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feedback_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.shop_relative, "method 'shop_relative'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shop_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.make_a_call, "method 'make_a_call'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.make_a_call();
      }
    });
    view = finder.findRequiredView(source, R.id.common_problem_relative, "method 'common_problem_relative'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.common_problem_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.network_relative, "method 'network_relative'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.network_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.after_sale_relative, "method 'after_sale_relative'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.after_sale_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.functional_display_relative, "method 'functional_display_relative'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.functional_display_relative();
      }
    });
    view = finder.findRequiredView(source, R.id.call_phone, "method 'call_phone'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.call_phone();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_here_linear, "method 'navigation_here_linear'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigation_here_linear();
      }
    });
  }

  /**
   * Only the five bound fields are nulled here. The click listeners stay attached to their views,
   * and the handler methods have nothing to reset.
   */
  @Override
  public void unbind(T target) {
    target.view_status = null;
    target.network_name = null;
    target.date = null;
    target.network_address_name = null;
    target.network_address_location = null;
  }
}
