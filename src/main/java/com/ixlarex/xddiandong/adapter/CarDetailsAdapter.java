/*
 * Lists car detail entries by name and colours each name by its checked flag. Rows are recycled
 * through a holder that looks up its TextView in its own constructor and is kept in the row's tag.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.CarDetails;
import com.ixlarex.xddiandong.utils.DensityUtil;

import java.util.List;

public class CarDetailsAdapter extends BaseAdapter {
    private final Context context;
    private final List<CarDetails> details;
    public CarDetailsAdapter(Context context, List<CarDetails> details) {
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
        CarDetails detail = details.get(position);
        CarDetailsViewHolder detailsViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_car_details, null);
            detailsViewHolder = new CarDetailsViewHolder(convertView);
            convertView.setTag(detailsViewHolder);
        } else {
            detailsViewHolder = (CarDetailsViewHolder) convertView.getTag();
        }
        detailsViewHolder.name.setText(detail.getName());
        // Checked entries are drawn opaque black (#FF000000) and unchecked ones grey (#FFADADAD).
        // Both branches set a colour so a recycled row never keeps the previous entry's colour.
        if (detail.isChecked()) {
            detailsViewHolder.name.setTextColor(Color.parseColor("#FF000000"));
        } else {
            detailsViewHolder.name.setTextColor(Color.parseColor("#FFADADAD"));
        }
        return convertView;
    }
    /**
     * Finds the name view once, when the row is first inflated.
     */
    class CarDetailsViewHolder {
        public TextView name;
        public CarDetailsViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.name);
        }
    }
}
