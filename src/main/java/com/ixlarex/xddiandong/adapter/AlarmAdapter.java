/*
 * Supplies the rows of a list of alarm entries, each showing a device name, an image and an on/off
 * toggle. Rows are recycled through an AlarmViewHolder kept in the row's tag. The image is fetched
 * with Picasso from MyApplication.imageBaseUrl plus the entry's image path, and a fallback
 * drawable is shown if the load fails. The host gives one shared checked-change listener through
 * setCheckedChangeListener before rows are drawn, and reads the toggled row's position from the
 * toggle's tag.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.AllAlarm;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {
        final private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the host edits this same list and then calls
     * notifyDataSetChanged to refresh the rows.
     */
    private List<AllAlarm> alarms;
    public AlarmAdapter(Context context, List<AllAlarm> alarms) {
            super();
            this.alarms = alarms;
            this.inflater = LayoutInflater.from(context);
        }
    /**
     * One listener shared by every row's toggle; it stays null until setCheckedChangeListener is
     * called, and while null a toggle change reports nothing.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }
    @Override
    public int getCount() {
            return alarms.size();
        }
    @Override
    public Object getItem(int position) {
            return alarms.get(position);
        }
    @Override
    public long getItemId(int id) {
            // The id is simply the position, so ids are not stable if the list is reordered.
            return id;
        }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
            AllAlarm alarm = alarms.get(position);
            AlarmViewHolder viewHolder;
            if (convertView == null) {
                // A row is inflated only when there is no recycled view to reuse; after that its
                // child views are found once and cached in the holder.
                convertView = inflater.inflate(R.layout.list_item_all_alarm_mode, null);
                viewHolder = new AlarmViewHolder();
                viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.toggle = (ToggleButton) convertView.findViewById(R.id.ToggleButton);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AlarmViewHolder) convertView.getTag();
            }
            viewHolder.deviceName.setText(alarm.getDevice_name());
            // For example, a base URL ending in "/" plus an image value "a.png" gives that base
            // followed by "a.png".
            String url = MyApplication.imageBaseUrl + alarm.getImage();
            Log.i("图片地址 ", url);
            RequestCreator requestCreator = Picasso.get().load(url);
            // The default_error drawable replaces the image when the request fails.
            requestCreator.error(R.mipmap.default_error);
            requestCreator.into(viewHolder.image);
            // The toggle is off only when both grade values are exactly "4"; any other combination
            // shows it on. A null grade throws. The listener is taken off first, so a recycled
            // row's listener does not fire for its old position.
            viewHolder.toggle.setOnCheckedChangeListener(null);
            if (alarm.getPHONE_GRADE().equals("4") && alarm.getWARNING_GRADE().equals("4")) {
                viewHolder.toggle.setChecked(false);
            } else {
                viewHolder.toggle.setChecked(true);
            }
            viewHolder.toggle.setOnCheckedChangeListener(checkedChangeListener);
            // The position is stored under the R.id.ToggleButton key so the shared listener can
            // tell which alarm was toggled; it is rewritten on every bind because a recycled
            // toggle may still hold an older row's position.
            viewHolder.toggle.setTag(R.id.ToggleButton, position);
            return convertView;
        }
    /**
     * Caches the three child views so that findViewById runs once per inflated row, not on every
     * scroll.
     */
    static class AlarmViewHolder {
            TextView deviceName;
            ImageView image;
            ToggleButton toggle;
        }
}
