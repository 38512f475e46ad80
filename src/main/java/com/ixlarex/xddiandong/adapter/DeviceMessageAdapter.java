/*
 * Lists device messages, one per row. Each row shows a date with its weekday, a time, the content,
 * and a line with the type and fault number. The date helpers come from FeedbackListAdapter.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.DeviceMessage;

import java.util.List;

/**
 * Description:设备消息列表适配器，行布局与故障信息列表相同
 */
public class DeviceMessageAdapter extends BaseAdapter {
    private List<DeviceMessage> messages;
    private LayoutInflater inflater;

    public DeviceMessageAdapter(Context context, List<DeviceMessage> messages) {
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceMessage message = messages.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_devicemessage, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.connect = (TextView) convertView.findViewById(R.id.connect);
            holder.reply = (TextView) convertView.findViewById(R.id.reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 日期与时间的拆分方式同故障信息列表
        int[] parts = FeedbackListAdapter.parseDateParts(message.getRecordDate());
        // parseDateParts must return at least five ints, since indexes 0 to 4 are read, and the
        // second one is shown plus one. Example: parts {Y, 0, 5, 9, 7} give the date "Y-1-5" and
        // the time "9:7", with no zero padding.
        String date = parts[0] + "-" + (parts[1] + 1) + "-" + parts[2];
        // getWeekday is given the assembled date string, so it has to accept this unpadded
        // year-month-day form.
        holder.date.setText(date + " " + FeedbackListAdapter.getWeekday(date));
        holder.time.setText(parts[3] + ":" + parts[4]);
        holder.connect.setText(message.getContent());
        // Visibility is set on every bind so a recycled row always shows the reply line. That line
        // holds the type and the fault number joined by a space.
        holder.reply.setVisibility(View.VISIBLE);
        holder.reply.setText(message.getType() + " " + message.getFaultNumber());
        return convertView;
    }

    static class ViewHolder {
        TextView date;
        TextView time;
        TextView connect;
        TextView reply;
    }
}
