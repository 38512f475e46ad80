/*
 * Shows recharge order records: the subject, the close time, the amount, the title, the body, a
 * label saying whether a vehicle or a phone was recharged, and an image. Rows are recycled through
 * a ViewHolder whose fields ButterKnife fills through RechargeAdapter$ViewHolder$$ViewBinder.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.Orderdetail;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.regex.Pattern;

public class RechargeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Orderdetail> orders;

public RechargeAdapter(Context context, List<Orderdetail> orders) {
        super();
        this.orders = orders;
        inflater = LayoutInflater.from(context);
        }

@Override
public int getCount() {
        return orders.size();
        }

@Override
public Object getItem(int position) {
        return orders.get(position);
        }

@Override
public long getItemId(int id) {
        return id;
        }

@Override
public View getView(int position, View convertView, ViewGroup viewGroup) {
        Orderdetail order = orders.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_recharge, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.SUBJECT.setText(order.getSUBJECT());
        viewHolder.mTime.setText(order.getGMT_CLOSE());
        // getINVOICE_AMOUNT is shown as text exactly as returned.
        viewHolder.money.setText(order.getINVOICE_AMOUNT());

        // A device name made only of the digits 0–9 counts as a phone. So "12345" shows
        // "充值手机：12345" (recharged phone), and "A12" shows "充值车辆：A12" (recharged vehicle). A null
        // name throws from Pattern.matcher.
        if (!isNumeric(order.getDEVICE_NAME())) {
            viewHolder.recharge_car_name.setText("充值车辆：" + order.getDEVICE_NAME());
        } else {
            viewHolder.recharge_car_name.setText("充值手机：" + order.getDEVICE_NAME());
        }
        viewHolder.recharge_type.setText(order.getTITLE());
        viewHolder.recharge_content.setText(order.getBODY());

        RequestCreator requestCreator;
        // The literal "未知" (unknown) selects MyApplication.defaultImageUrl; any other value is
        // treated as a path under imageBaseUrl. A null IMG_URL throws here, and no error drawable
        // is set.
        if (order.getIMG_URL().equals("未知")) {
            requestCreator = Picasso.get().load(MyApplication.defaultImageUrl);
        } else {
            requestCreator = Picasso.get().load(MyApplication.imageBaseUrl + order.getIMG_URL());
        }
        requestCreator.into(viewHolder.car_image);
        return convertView;
        }

/**
 * matches() needs the whole string to be digits, not just a part of it. The pattern is compiled
 * again on every call.
 */
public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
        }

static class ViewHolder {
        @Bind(R.id.time)
        TextView mTime;
        @Bind(R.id.SUBJECT)
        TextView SUBJECT;
        @Bind(R.id.money)
        TextView money;
        @Bind(R.id.recharge_car_name)
        TextView recharge_car_name;
        @Bind(R.id.recharge_content)
        TextView recharge_content;
        @Bind(R.id.car_image)
        ImageView car_image;
        @Bind(R.id.recharge_type)
        TextView recharge_type;

    public ViewHolder(View view) {
            // Fills the annotated fields from the row at once, so the holder is ready before
            // getView sets any text.
            ButterKnife.bind(this, view);
        }
        }
        }
