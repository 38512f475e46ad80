/*
 * Lists fault history records; each row shows the equipment code, record time, report text, reply
 * and a strip of thumbnails. getView fills the text fields first. It then rebuilds the image strip
 * from the record's comma-separated picture URLs, adding one ImageView per URL and letting Picasso
 * load it. The thumbnail size is computed from the screen width on every call and stored in the
 * public itemWidth field, so that field holds the value from the most recently drawn row.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.FaultHistory;
import com.ixlarex.xddiandong.utils.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * Description:历史记录
 */
public class HistoryAdapter extends BaseAdapter {
    /**
     * 实体类
     */
    private List<FaultHistory> histories;
    private LayoutInflater inflater;
    private Context context;

    public int itemWidth;

    public HistoryAdapter(Context context, List<FaultHistory> histories) {
        this.histories = histories;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaultHistory faultHistory = histories.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(faultHistory.getEquipmentCode());
        holder.time.setText(faultHistory.getRecordDate());

        holder.connect.setText(faultHistory.getConnect());
        if (faultHistory.getReplayMessage() != null && !faultHistory.getReplayMessage().equals("null")) {
            holder.reply.setText("回复消息" + faultHistory.getReplayMessage());
        } else {
            // The reply view is emptied rather than hidden when there is no reply, including a
            // reply of the literal text "null". A recycled row therefore never shows an older
            // reply.
            holder.reply.setText("");
        }

        String picture = faultHistory.getPictureUrl();
        DisplayMetrics dm = ScreenUtils.getScreenMetrics(context);

        // 170 pixels are taken off the screen width before it is split into three squares. On a
        // 1080-pixel-wide screen this gives 910 / 3 = 303 pixels, with the remainder dropped by
        // integer division.
        itemWidth = (dm.widthPixels - 170) / 3;

        //设置LinearLayout平均分割的三个子view的大小和间距
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                itemWidth);
        // One params object serves every image in the row, giving each image a 20-pixel left
        // margin and a 10-pixel top margin.
        params.setMargins(20, 10, 0, 0);

        // a recycled row may still hold the previous row's images
        holder.linear.removeAllViews();
        if (!picture.equals("")) {
            holder.linear.setVisibility(View.VISIBLE);
            // String.split drops trailing empty parts, so a value ending in a comma still yields
            // one image per URL.
            for (int j = 0; j < picture.split(",").length; j++) {
                String url = picture.split(",")[j];
                ImageView imageView = new ImageView(context);
                holder.linear.addView(imageView, params);
                RequestCreator creator = Picasso.get()
                        .load(url);
                // Picasso shows default_error if loading fails. resize plus centerCrop scale each
                // image to fill the itemWidth square.
                creator.error(R.mipmap.default_error);
                creator.resize(itemWidth, itemWidth);
                creator.centerCrop();
                creator.into(imageView);
            }
        } else {
            holder.linear.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.time)
        TextView time;
        @Bind(R.id.connect)
        TextView connect;
        @Bind(R.id.reply)
        TextView reply;
        @Bind(R.id.linear)
        LinearLayout linear;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
