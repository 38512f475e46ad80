/*
 * Lists past trips, each with a duration, a speed, a distance, and start and end clock times plus
 * a weekday. getView takes the value from DateUtils.getMinuteDifference and formats it as two
 * zero-padded fields, formats speed and distance with DecimalFormat, and builds the date line from
 * DateUtils.parseDateFields and getWeekdayName. Rows are recycled through a ViewHolder that
 * ButterKnife fills.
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
import com.ixlarex.xddiandong.entity.Historical;
import com.ixlarex.xddiandong.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class TrackListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Historical> historyItems;

public TrackListAdapter(Context context, List<Historical> historyItems) {
        super();
        this.historyItems = historyItems;
        inflater = LayoutInflater.from(context);
        }

@Override
public int getCount() {
        return historyItems.size();
        }

@Override
public Object getItem(int position) {
        return historyItems.get(position);
        }

@Override
public long getItemId(int id) {
        return id;
        }
    /**
     * Kept on the adapter, not as a local, and overwritten in each getView call; its value is only
     * read within the same call.
     */
    long seconds;

@Override
public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Historical historyItem = historyItems.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lise_item_tracklist, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Above 60, the value is split by 60 into a quotient (minutes) and a remainder (seconds),
        // following the variable names. For example, 125 gives 2 and 5, which shows as "02:05",
        // and 725 gives 12 and 5, which shows as "12:05".
        long differ = DateUtils.getMinuteDifference(historyItem.getStartTime(), historyItem.getEndTime());
        if (differ > 60) {
//            时间差是60*x +y
            seconds = differ % 60;
            long minutes = differ / 60;
            //当计算出来大于60的时候
            if (minutes > 10 || minutes == 10) {
                if (seconds > 10 || seconds == 10) {
                    viewHolder.mTime.setText(minutes + ":" + seconds);
                } else {
                    viewHolder.mTime.setText(minutes + ":0" + seconds);
                }
            } else {
                if (seconds > 10 || seconds == 10) {
                    viewHolder.mTime.setText("0" + minutes + ":" + seconds);

                } else {
                    viewHolder.mTime.setText("0" + minutes + ":0" + seconds);

                }
            }
        } else {
            //当计算出来不大于60的时候
            if (differ > 10 || differ == 10) {
                viewHolder.mTime.setText("00:" + differ);
            } else {
                viewHolder.mTime.setText("00:0" + differ);
            }
        }
        // The "0" pattern rounds to a whole number using DecimalFormat's default half-even
        // rounding, so "12.5" gives "12" and "13.5" gives "14". Text that is not a number makes
        // parseFloat throw a NumberFormatException.
        DecimalFormat speedFormat = new DecimalFormat("0");
        String speed = speedFormat.format(Float.parseFloat(historyItem.getSpeed()));
        viewHolder.mSpeed.setText("" + speed);
        // Keeps exactly one decimal place, so "3.46" gives "3.5" and "3" gives "3.0".
        DecimalFormat distanceFormat = new DecimalFormat("0.0");
        String distance = distanceFormat.format(Float.parseFloat(historyItem.getDistance()));
        viewHolder.mDistance.setText("" + distance);
        // Elements 3 and 4 of the parsed start time are joined with a colon. Each time string is
        // parsed twice, once for each element.
        String startTxt = DateUtils.parseDateFields(historyItem.getStartTime())[3] + ":" + DateUtils.parseDateFields(historyItem.getStartTime())[4];
        String endTxt = DateUtils.parseDateFields(historyItem.getEndTime())[3] + ":" + DateUtils.parseDateFields(historyItem.getEndTime())[4];
        String weekDay = DateUtils.getWeekdayName(historyItem.getStartTime());
        // The result reads as start-end followed by a space and the weekday name of the start
        // time.
        viewHolder.date.setText(startTxt + "-" + endTxt + " " + weekDay);
        return convertView;
    }

static class ViewHolder {
        @Bind(R.id.time)
        TextView mTime;
        @Bind(R.id.speed)
        TextView mSpeed;
        @Bind(R.id.distance)
        TextView mDistance;
        @Bind(R.id.company)
        TextView mCompany;
        @Bind(R.id.date)
        TextView date;

    public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
        }
        }
