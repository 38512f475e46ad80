/*
 * Finds the title, resend label, code input view and popup anchor layout in the source by id and
 * stores them in the target's fields. It also attaches debouncing click listeners that call
 * again_code() and left(). unbind nulls the four fields. The back view is looked up only for its
 * listener, so there is no field for it to clear.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.MobileVerifyView;

public class GetCodeActivity$$ViewBinder<T extends GetCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // The resend view is looked up once and then used twice: it is stored in mAgaincode and it
    // gets the again_code() listener attached below.
    view = finder.findRequiredView(source, R.id.again_code, "field 'mAgaincode' and method 'again_code'");
    target.mAgaincode = finder.castView(view, R.id.again_code, "field 'mAgaincode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.again_code();
      }
    });
    view = finder.findRequiredView(source, R.id.code, "field 'mobileVerifyView'");
    target.mobileVerifyView = finder.castView(view, R.id.code, "field 'mobileVerifyView'");
    view = finder.findRequiredView(source, R.id.select_size_layout, "field 'selectSizeFragmentLayout'");
    target.selectSizeFragmentLayout = finder.castView(view, R.id.select_size_layout, "field 'selectSizeFragmentLayout'");
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
  }

  /**
   * Only fields are cleared here; listeners set in bind remain on their views until the views
   * themselves go away.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mAgaincode = null;
    target.mobileVerifyView = null;
    target.selectSizeFragmentLayout = null;
  }
}
