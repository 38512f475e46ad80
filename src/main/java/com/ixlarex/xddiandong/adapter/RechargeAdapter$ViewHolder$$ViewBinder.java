/*
 * ButterKnife calls this class from ButterKnife.bind to fill a RechargeAdapter.ViewHolder's
 * annotated fields from a row view, and to clear them again. ButterKnife finds it by its name, so
 * the name must match the holder's binary class name followed by $$ViewBinder.
 */
package com.ixlarex.xddiandong.adapter;

import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;

public class RechargeAdapter$ViewHolder$$ViewBinder<T extends RechargeAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mTime = finder.castView(finder.findRequiredView(source, R.id.time, "field 'mTime'"), R.id.time, "field 'mTime'");
        target.SUBJECT = finder.castView(finder.findRequiredView(source, R.id.SUBJECT, "field 'SUBJECT'"), R.id.SUBJECT, "field 'SUBJECT'");
        target.money = finder.castView(finder.findRequiredView(source, R.id.money, "field 'money'"), R.id.money, "field 'money'");
        target.recharge_car_name = finder.castView(finder.findRequiredView(source, R.id.recharge_car_name, "field 'recharge_car_name'"), R.id.recharge_car_name, "field 'recharge_car_name'");
        target.recharge_content = finder.castView(finder.findRequiredView(source, R.id.recharge_content, "field 'recharge_content'"), R.id.recharge_content, "field 'recharge_content'");
        target.car_image = finder.castView(finder.findRequiredView(source, R.id.car_image, "field 'car_image'"), R.id.car_image, "field 'car_image'");
        target.recharge_type = finder.castView(finder.findRequiredView(source, R.id.recharge_type, "field 'recharge_type'"), R.id.recharge_type, "field 'recharge_type'");
    }

    /**
     * Drops every view reference so the holder no longer keeps the row's views.
     */
    @Override public void unbind(T target) {
        target.mTime = null;
        target.SUBJECT = null;
        target.money = null;
        target.recharge_car_name = null;
        target.recharge_content = null;
        target.car_image = null;
        target.recharge_type = null;
    }
}
