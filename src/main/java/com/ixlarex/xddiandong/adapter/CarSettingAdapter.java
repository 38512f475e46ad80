/*
 * Shows each car as a row with its name, a "model colour" line and an image. Rows are recycled
 * through a holder kept in the row's tag. The image is loaded with Picasso from the entry's image
 * value exactly as given, with a fallback drawable on error.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.CarDetails;
import com.ixlarex.xddiandong.utils.DensityUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CarSettingAdapter extends BaseAdapter {
    private final Context context;
    private final List<CarDetails> details;
    public CarSettingAdapter(Context context, List<CarDetails> details) {
        super();
        this.context = context;
        this.details = details;
        DensityUtil.dpToPx(context, 80.0F);
    }
    @Override
    public int getCount() {
        return details.size();
    }
    @Override
    public Object getItem(int position) {
        return details.get(position);
    }
    @Override
    public long getItemId(int id) {
        return id;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CarDetails bean = details.get(position);
        CarSettingViewHolder carSettingViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_car_setting_information, null);
            carSettingViewHolder = new CarSettingViewHolder(convertView);
            convertView.setTag(carSettingViewHolder);
        } else {
            carSettingViewHolder = (CarSettingViewHolder) convertView.getTag();
        }
        carSettingViewHolder.name.setText(bean.getName());
        // Model and colour are joined by a single space, so model "X1" with colour "red" shows "X1
        // red". A null field shows up as the text "null" through string concatenation.
        carSettingViewHolder.modelAndColor.setText(bean.getMODEL_NAME()+" "+bean.getCOLOR());
        // No base URL is added here, so getImage must already hold a full URL or a path Picasso
        // can load.
        RequestCreator requestCreator = Picasso.get()
                .load(bean.getImage());
        requestCreator.error(R.mipmap.car_home_horizontal);
        // Picasso cancels any earlier request still pending for the same ImageView, so a recycled
        // row will not later show the previous car's image.
        requestCreator.into(carSettingViewHolder.image);
        return convertView;
    }
    /**
     * Finds the three child views once per inflated row.
     */
    class CarSettingViewHolder {
        public TextView name;
        public ImageView image;
        public TextView modelAndColor;
        public CarSettingViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.car_name);
            modelAndColor = (TextView) convertView.findViewById(R.id.car_color);
            image = (ImageView) convertView.findViewById(R.id.car_setting_img);
        }
    }
}
