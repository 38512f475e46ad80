/*
 * Binds the eight views of a NetWorkListAdapter row into its ViewHolder. Six are TextViews
 * (network_name, date, network_address_name_address, lately, distance, km); navigation and call
 * are the LinearLayouts the adapter makes clickable. Every lookup is required, so a layout missing
 * any of these ids fails during bind with the quoted field name. castView then casts each view to
 * the declared type of its field.
 */
package com.ixlarex.xddiandong.adapter;

import android.view.View;

import com.ixlarex.xddiandong.R;

public class NetWorkListAdapter$ViewHolder$$ViewBinder<T extends com.ixlarex.xddiandong.adapter.NetWorkListAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.network_name, "field 'network_name'");
    target.network_name = finder.castView(view, R.id.network_name, "field 'network_name'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.network_address_name_address, "field 'network_address_name_address'");
    target.network_address_name_address = finder.castView(view, R.id.network_address_name_address, "field 'network_address_name_address'");
    view = finder.findRequiredView(source, R.id.lately, "field 'lately'");
    target.lately = finder.castView(view, R.id.lately, "field 'lately'");
    view = finder.findRequiredView(source, R.id.distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.navigation, "field 'navigation'");
    target.navigation = finder.castView(view, R.id.navigation, "field 'navigation'");
    view = finder.findRequiredView(source, R.id.call, "field 'call'");
    target.call = finder.castView(view, R.id.call, "field 'call'");
    view = finder.findRequiredView(source, R.id.km, "field 'km'");
    target.km = finder.castView(view, R.id.km, "field 'km'");
  }

  /**
   * Nulls each field assigned in bind, so the holder keeps no references into the row after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.network_name = null;
    target.date = null;
    target.network_address_name_address = null;
    target.lately = null;
    target.distance = null;
    target.navigation = null;
    target.call = null;
    target.km = null;
  }
}
