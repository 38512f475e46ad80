/*
 * Lists CarDetails entries by name, drawing the checked entries' names in xiaodao_blue and all
 * others in text_color. Rows are recycled through a ViewHolder stored in the row tag. The adapter
 * only reads isChecked when a row is drawn. Whoever changes the checked flags must make the list
 * redraw, for example with notifyDataSetChanged, before the colours on screen change.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.CarDetails;

import java.util.List;

/**
 * Description:车辆列表型号适配器
 */
public class MycarListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CarDetails> details;

    public MycarListAdapter(Context context, List<CarDetails> details) {
        this.details = details;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarDetails carDetails = details.get(position);
        ViewHolder holder;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.item_car_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a colour because a recycled row still carries the colour of the entry
        // it showed last.
        if (carDetails.isChecked()){
            holder.device_name.setTextColor(context.getResources().getColor(R.color.xiaodao_blue));
        }else{
            holder.device_name.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        holder.device_name.setText(carDetails.getName());
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.device_name)
        TextView device_name;
        public ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }
}
