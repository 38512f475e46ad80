/*
 * Binds a list of car types to rows that show a name and an image loaded with Picasso. Row views
 * are reused through a ViewHolder.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.CarType;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Description:车型列表适配器（图片 + 车型名称）
 */
public class CarTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, and the adapter never calls notifyDataSetChanged
     * itself.
     */
    private List<CarType> carTypes;

    public CarTypeAdapter(Context context, List<CarType> carTypes) {
        this.carTypes = carTypes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return carTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return carTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarType carType = carTypes.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Views and a holder are created only for a new row; a recycled row reuses the holder
            // stored in its tag.
            convertView = inflater.inflate(R.layout.item_car_type, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.car_type_image);
            holder.name = (TextView) convertView.findViewById(R.id.car_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(carType.getCarname());
        // The server's relative image path is appended to MyApplication.imageBaseUrl. A failed
        // load shows car_default_error instead.
        Picasso.get().load(MyApplication.imageBaseUrl + carType.getImage())
                .error(R.mipmap.car_default_error).into(holder.image);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
    }
}
