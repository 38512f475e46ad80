/*
 * Shows fault reports as list rows: a date with its weekday, a clock time, the report text and,
 * when present, the reply. For each record, getView splits the date string into calendar fields
 * with parseDateParts. It rebuilds a year-month-day string from those fields and hands it to
 * getWeekday for the Chinese weekday label. Rows are recycled through a ViewHolder kept in the row
 * tag, so every field, including the reply's visibility, is set again on each call. Both helpers
 * are static and create their own SimpleDateFormat on each call, so they share no state.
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
import com.ixlarex.xddiandong.entity.FaultHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description:故障信息列表适配器
 */
public class FeedbackListAdapter extends BaseAdapter {
    private List<FaultHistory> faultHistories;
    private LayoutInflater inflater;

    public FeedbackListAdapter(Context context,
                               List<FaultHistory> faultHistories) {
        this.faultHistories = faultHistories;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return faultHistories.size();
    }

    @Override
    public Object getItem(int position) {
        return faultHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaultHistory faultHistory = faultHistories.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_devicemessage, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Calendar months are zero-based
        String data = parseDateParts(faultHistory.getRecordDate())[0] + "-" + (parseDateParts(faultHistory.getRecordDate())[1] + 1) + "-" + parseDateParts(faultHistory.getRecordDate())[2];
        // getWeekday parses this string as yyyy-MM-dd, which is why the month was shifted back to
        // 1-based above. The unpadded numbers still parse, because SimpleDateFormat accepts fewer
        // digits for numeric fields when parsing.
        holder.date.setText(data + " " + getWeekday(data));
        // Hours and minutes are plain ints with no zero padding, so a record at 09:05 is shown as
        // 9:5.
        holder.time.setText(parseDateParts(faultHistory.getRecordDate())[3] + ":" + parseDateParts(faultHistory.getRecordDate())[4]);
        holder.connect.setText(faultHistory.getConnect());
        // A reply given as the literal text "null" is treated like a missing one. Both branches
        // set visibility because a recycled row may still be in the other state.
        if (faultHistory.getReplayMessage() != null && !faultHistory.getReplayMessage().equals("null")) {
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setText("回复消息：" + faultHistory.getReplayMessage());
        } else {
            holder.reply.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.date)
        TextView date;
        @Bind(R.id.time)
        TextView time;
        @Bind(R.id.connect)
        TextView connect;
        @Bind(R.id.reply)
        TextView reply;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 转化日期格式
     */
    public static int[] parseDateParts(String date) {
        // Index order is year, zero-based month, day, hour, minute, second. The second is 0 here
        // because the pattern has no seconds field.
        int[] res = new int[6];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = format.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            res[0] = cal.get(Calendar.YEAR);
            res[1] = cal.get(Calendar.MONTH);
            res[2] = cal.get(Calendar.DAY_OF_MONTH);
            res[3] = cal.get(Calendar.HOUR_OF_DAY);
            res[4] = cal.get(Calendar.MINUTE);
            res[5] = cal.get(Calendar.SECOND);
        } catch (ParseException e) {
            // On a ParseException only the stack trace is printed, and the array is returned with
            // all six entries at zero.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 获取星期
     */
    public static String getWeekday(String pTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // If parsing fails, c keeps the current time from Calendar.getInstance, so the label
            // is today's weekday.
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String Week = "周";
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Exactly one branch matches, and
        // its character is appended after 周.
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += "日";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += "六";
        }
        return Week;
    }
}
