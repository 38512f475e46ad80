/*
 * Connects the CarColorActivity fields and click handlers to the views of its layout, and nulls
 * those fields on unbind. bind finds each required id through the finder and casts it into the
 * matching field. The confirm button and the back button also get debounced listeners that call
 * confirm and left.
 */
package com.ixlarex.xddiandong.acrivity;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlarex.xddiandong.R;

public class CarColorActivity$$ViewBinder<T extends CarColorActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The confirm view is both stored in a field and given a listener. title_left is looked up only
   * so it can receive a listener, which is why unbind has no field to clear for it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.color_name, "field 'color_name'");
    target.color_name = finder.castView(view, R.id.color_name, "field 'color_name'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'mGridview'");
    target.mGridview = finder.castView(view, R.id.gridView, "field 'mGridview'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'confirm'");
    target.confirm = finder.castView(view, R.id.confirm, "field 'confirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.confirm();
      }
    });
    view = finder.findRequiredView(source, R.id.title_left, "method 'left'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.left();
      }
    });
  }

  /**
   * Six fields are cleared, one for each field set in bind.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mName = null;
    target.color_name = null;
    target.mGridview = null;
    target.image = null;
    target.confirm = null;
  }
}
