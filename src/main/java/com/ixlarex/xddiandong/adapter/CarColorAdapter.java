/*
 * Feeds a list of CarColor entries to an AdapterView and draws each one as a row whose cicle
 * widget is painted with that entry's colour string. A row is inflated only when no recycled view
 * is offered. Its ViewHolder is then kept as the row's tag, so later calls skip inflation and view
 * lookups and only repaint the colour. The constructor stores the caller's list reference, so
 * count and items follow whatever that list currently holds.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.CarColor;
import com.ixlarex.xddiandong.utils.cicle;

import java.util.List;

/**
 * Description:车辆颜色适配器
 */
public class CarColorAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CarColor> colors;

    public CarColorAdapter(Context context, List<CarColor> colors) {
        this.context = context;
        this.colors = colors;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarColor color = colors.get(position);
        ViewHolder holder;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.item_list_car_cloro, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on other text, so getRGB must return one of these.
        holder.btn_color.setCircleColor(Color.parseColor(color.getRGB()));
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.btn_color)
        cicle btn_color;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
