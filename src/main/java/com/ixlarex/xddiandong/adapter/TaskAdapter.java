/*
 * Lists activity tasks, each with a name, a date range, a location and a picture. Rows are
 * recycled through a ViewHolder that ButterKnife fills through TaskAdapter$ViewHolder$$ViewBinder
 * when the row is first inflated.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.Task;
import com.ixlarex.xddiandong.utils.MarqueTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TaskAdapter extends BaseAdapter {
    private List<Task> tasks;
    private LayoutInflater inflater;

    public TaskAdapter(Context context, List<Task> tasks) {
        super();
        this.tasks = tasks;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Task task = tasks.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_task, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.connect.setText(task.getActivityName());
        // The start and end values are joined with "--" as the getters return them, with no date
        // formatting here.
        viewHolder.mTime.setText(task.getStartDate() + "--" + task.getEndDeta());
        viewHolder.address.setText(task.getActivityLocation());

        // The picture URL is used exactly as given, with no error drawable. Picasso cancels any
        // older request for this ImageView when the row is reused.
        Picasso.get().load(task.getShowPicture()).into(viewHolder.activity_image);

        return convertView;
    }

    /**
     * The connect field is typed MarqueTextView, and the binder casts the R.id.connect view to
     * that type.
     */
    static class ViewHolder {
        @Bind(R.id.time)
        TextView mTime;
        @Bind(R.id.activity_image)
        ImageView activity_image;
        @Bind(R.id.connect)
        MarqueTextView connect;
        @Bind(R.id.address)
        TextView address;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
