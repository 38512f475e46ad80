/*
 * Connects CarHomeFragment to its inflated layout using Butter Knife. bind looks up each view by
 * resource id through the Finder, from the source it is given. It casts each view into a matching
 * field of the fragment and gives some views a click listener that calls a no-argument fragment
 * method. unbind later sets every field it assigned back to null. The fragment's fields are the
 * only state shared between the two methods. bind must run after the layout exists and before
 * those fields are read. After unbind the fields are null again until the next bind.
 */
package com.ixlarex.xddiandong.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

/**
 * The type bound lets bind and unbind reach CarHomeFragment members directly, so every field and
 * click method used here must stay visible from this package. Renaming or removing one of them, or
 * changing its view type, breaks this class or the cast in bind.
 */
public class CarHomeFragment$$ViewBinder<T extends CarHomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The Finder decides how source is searched for ids, so the same code serves whatever kind of
   * source the caller passes. Lookups run strictly in order, and the first missing or wrongly
   * typed view throws. Fields assigned before that point stay set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup. Each listener is attached right after its lookup,
    // before the next lookup overwrites the local.
    View view;
    // findRequiredView throws rather than returning null when the id is absent, and the quoted
    // text goes into the error message. For example, a layout without go_login fails here with a
    // message naming mGoLogin and go_login.
    view = finder.findRequiredView(source, R.id.go_login, "field 'mGoLogin' and method 'go_login'");
    // castView converts the found View to the declared type of mGoLogin, and a type mismatch fails
    // with the field name in the message.
    target.mGoLogin = finder.castView(view, R.id.go_login, "field 'mGoLogin'");
    // The anonymous listener captures the final target, so each view keeps a reference to the
    // fragment until its listener is replaced. Butter Knife's DebouncingOnClickListener lets one
    // click through to doClick and drops clicks arriving before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.go_login();
      }
    });
    // This block follows the same pattern as go_login: a field plus a click method bound on one
    // view. The message names both, so a missing id reports both the field and the method.
    view = finder.findRequiredView(source, R.id.virtual_experience_btn, "field 'mVirtualexperience_btn' and method 'virtual_experience_btn'");
    target.mVirtualexperience_btn = finder.castView(view, R.id.virtual_experience_btn, "field 'mVirtualexperience_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.virtual_experience_btn();
      }
    });
    // From here on, most bindings only fill a field, with no listener, and the fragment presumably
    // updates them from its own code.
    view = finder.findRequiredView(source, R.id.not_logged_in_linear, "field 'mnNotloggedinlinear'");
    target.mnNotloggedinlinear = finder.castView(view, R.id.not_logged_in_linear, "field 'mnNotloggedinlinear'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.car_nick_name, "field 'car_nick_name'");
    target.car_nick_name = finder.castView(view, R.id.car_nick_name, "field 'car_nick_name'");
    // car_image is both stored and made clickable. Replacing its listener elsewhere would silently
    // disconnect car_image().
    view = finder.findRequiredView(source, R.id.car_image, "field 'car_image' and method 'car_image'");
    target.car_image = finder.castView(view, R.id.car_image, "field 'car_image'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.car_image();
      }
    });
    view = finder.findRequiredView(source, R.id.gps_signal_image, "field 'gps_signal_image'");
    target.gps_signal_image = finder.castView(view, R.id.gps_signal_image, "field 'gps_signal_image'");
    view = finder.findRequiredView(source, R.id.gps_signal_text, "field 'gps_signal_text'");
    target.gps_signal_text = finder.castView(view, R.id.gps_signal_text, "field 'gps_signal_text'");
    view = finder.findRequiredView(source, R.id.ble_signal_text, "field 'ble_signal_text'");
    target.ble_signal_text = finder.castView(view, R.id.ble_signal_text, "field 'ble_signal_text'");
    view = finder.findRequiredView(source, R.id.experience_linear, "field 'experience_linear'");
    target.experience_linear = finder.castView(view, R.id.experience_linear, "field 'experience_linear'");
    view = finder.findRequiredView(source, R.id.experience_return, "field 'experience_return' and method 'experience_return'");
    target.experience_return = finder.castView(view, R.id.experience_return, "field 'experience_return'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.experience_return();
      }
    });
    view = finder.findRequiredView(source, R.id.fortification, "field 'fortification'");
    target.fortification = finder.castView(view, R.id.fortification, "field 'fortification'");
    view = finder.findRequiredView(source, R.id.fortification_text, "field 'fortification_text'");
    target.fortification_text = finder.castView(view, R.id.fortification_text, "field 'fortification_text'");
    view = finder.findRequiredView(source, R.id.close_off, "field 'close_off'");
    target.close_off = finder.castView(view, R.id.close_off, "field 'close_off'");
    view = finder.findRequiredView(source, R.id.close_off_text, "field 'close_off_text'");
    target.close_off_text = finder.castView(view, R.id.close_off_text, "field 'close_off_text'");
    view = finder.findRequiredView(source, R.id.start_image, "field 'start_image'");
    target.start_image = finder.castView(view, R.id.start_image, "field 'start_image'");
    view = finder.findRequiredView(source, R.id.start_text, "field 'start_text'");
    target.start_text = finder.castView(view, R.id.start_text, "field 'start_text'");
    view = finder.findRequiredView(source, R.id.cancel_fortification_text_image, "field 'cancel_fortification_text_image'");
    target.cancel_fortification_text_image = finder.castView(view, R.id.cancel_fortification_text_image, "field 'cancel_fortification_text_image'");
    view = finder.findRequiredView(source, R.id.cancel_fortification_text, "field 'cancel_fortification_text'");
    target.cancel_fortification_text = finder.castView(view, R.id.cancel_fortification_text, "field 'cancel_fortification_text'");
    view = finder.findRequiredView(source, R.id.cushion_image, "field 'cushion_image'");
    target.cushion_image = finder.castView(view, R.id.cushion_image, "field 'cushion_image'");
    view = finder.findRequiredView(source, R.id.cushion_text, "field 'cushion_text'");
    target.cushion_text = finder.castView(view, R.id.cushion_text, "field 'cushion_text'");
    view = finder.findRequiredView(source, R.id.find_car_image, "field 'find_car_image'");
    target.find_car_image = finder.castView(view, R.id.find_car_image, "field 'find_car_image'");
    view = finder.findRequiredView(source, R.id.find_car_text, "field 'find_car_text'");
    target.find_car_text = finder.castView(view, R.id.find_car_text, "field 'find_car_text'");
    view = finder.findRequiredView(source, R.id.fortification_state, "field 'fortification_state'");
    target.fortification_state = finder.castView(view, R.id.fortification_state, "field 'fortification_state'");
    // view_status is assigned without castView, so its field accepts a plain View and no type
    // check happens here.
    view = finder.findRequiredView(source, R.id.view_status, "field 'view_status'");
    target.view_status = view;
    view = finder.findRequiredView(source, R.id.power_text, "field 'power_text'");
    target.power_text = finder.castView(view, R.id.power_text, "field 'power_text'");
    view = finder.findRequiredView(source, R.id.power_img, "field 'power_img'");
    target.power_img = finder.castView(view, R.id.power_img, "field 'power_img'");
    view = finder.findRequiredView(source, R.id.power_relative, "field 'power_relative'");
    target.power_relative = finder.castView(view, R.id.power_relative, "field 'power_relative'");
    view = finder.findRequiredView(source, R.id.off_power_relative, "field 'off_power_relative'");
    target.off_power_relative = finder.castView(view, R.id.off_power_relative, "field 'off_power_relative'");
    view = finder.findRequiredView(source, R.id.start_power, "field 'start_power'");
    target.start_power = finder.castView(view, R.id.start_power, "field 'start_power'");
    view = finder.findRequiredView(source, R.id.pin_linear, "field 'pin_linear'");
    target.pin_linear = finder.castView(view, R.id.pin_linear, "field 'pin_linear'");
    view = finder.findRequiredView(source, R.id.car_address, "field 'car_address'");
    target.car_address = finder.castView(view, R.id.car_address, "field 'car_address'");
    view = finder.findRequiredView(source, R.id.add_gps, "field 'add_gps'");
    target.add_gps = finder.castView(view, R.id.add_gps, "field 'add_gps'");
    view = finder.findRequiredView(source, R.id.gps_image, "field 'gps_image'");
    target.gps_image = finder.castView(view, R.id.gps_image, "field 'gps_image'");
    view = finder.findRequiredView(source, R.id.gsm_image, "field 'gsm_image'");
    target.gsm_image = finder.castView(view, R.id.gsm_image, "field 'gsm_image'");
    view = finder.findRequiredView(source, R.id.gps_icon, "field 'gps_icon'");
    target.gps_icon = finder.castView(view, R.id.gps_icon, "field 'gps_icon'");
    view = finder.findRequiredView(source, R.id.gsm_icon, "field 'gsm_icon'");
    target.gsm_icon = finder.castView(view, R.id.gsm_icon, "field 'gsm_icon'");
    // From here to the end, views are bound only for clicks, and no field keeps them. The lookup
    // still fails if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.down_arrow, "method 'down_arrow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.down_arrow();
      }
    });
    view = finder.findRequiredView(source, R.id.car_setting, "method 'car_setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.car_setting();
      }
    });
    view = finder.findRequiredView(source, R.id.alarm_mode_setting, "method 'alarm_mode_setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.alarm_mode_setting();
      }
    });
    view = finder.findRequiredView(source, R.id.track_query, "method 'track_query'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.track_query();
      }
    });
    view = finder.findRequiredView(source, R.id.car_contact, "method 'car_contact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.car_contact();
      }
    });
    view = finder.findRequiredView(source, R.id.failure_reporting_relative, "method 'failure_reporting_relative'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.failure_reporting_relative();
      }
    });
    // The id and the method name differ here, and the message text uses the method name. Searching
    // for the id will not find the handler under that name.
    view = finder.findRequiredView(source, R.id.Cyclingstatistics_relative, "method 'Cyclingstatistics'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Cyclingstatistics();
      }
    });
    view = finder.findRequiredView(source, R.id.xiaodao_news, "method 'xiaodao_news'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.xiaodao_news();
      }
    });
    view = finder.findRequiredView(source, R.id.map1, "method 'map1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.map1();
      }
    });
    view = finder.findRequiredView(source, R.id.map2, "method 'map2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.map2();
      }
    });
    view = finder.findRequiredView(source, R.id.service_network, "method 'service_network'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.service_network();
      }
    });
    // The view with id buton calls the fragment method named view, not one named after the id.
    view = finder.findRequiredView(source, R.id.buton, "method 'view'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.view();
      }
    });
    view = finder.findRequiredView(source, R.id.buton1, "method 'buton1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buton1();
      }
    });
  }

  /**
   * Only the fields set in bind are cleared, in the same order. The listeners attached in bind
   * stay on their views, and the views with click-only bindings are not touched. A fragment method
   * that reads a field after unbind sees null.
   */
  @Override public void unbind(T target) {
    // Each field bound in bind needs a matching line here. A field added to bind but not cleared
    // here keeps its view after unbind.
    target.mGoLogin = null;
    target.mVirtualexperience_btn = null;
    target.mnNotloggedinlinear = null;
    target.scrollView = null;
    target.car_nick_name = null;
    target.car_image = null;
    target.gps_signal_image = null;
    target.gps_signal_text = null;
    target.ble_signal_text = null;
    target.experience_linear = null;
    target.experience_return = null;
    target.fortification = null;
    target.fortification_text = null;
    target.close_off = null;
    target.close_off_text = null;
    target.start_image = null;
    target.start_text = null;
    target.cancel_fortification_text_image = null;
    target.cancel_fortification_text = null;
    target.cushion_image = null;
    target.cushion_text = null;
    target.find_car_image = null;
    target.find_car_text = null;
    target.fortification_state = null;
    // view_status is cleared like the cast fields, even though bind stores it without a cast.
    target.view_status = null;
    target.power_text = null;
    target.power_img = null;
    target.power_relative = null;
    target.off_power_relative = null;
    target.start_power = null;
    target.pin_linear = null;
    target.car_address = null;
    target.add_gps = null;
    target.gps_image = null;
    target.gsm_image = null;
    target.gps_icon = null;
    target.gsm_icon = null;
  }
}
