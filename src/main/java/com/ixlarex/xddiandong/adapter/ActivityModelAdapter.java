/*
 * Renders a list of Task objects as rows that show each task's activityModel text and an image
 * that appears or hides based on its activityType. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so inflation and view lookup happen once per row view, not
 * once per position.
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

import java.util.List;

public class ActivityModelAdapter extends BaseAdapter {
    /**
     * Kept by reference, so a caller that changes this list must call notifyDataSetChanged.
     */
    private List<Task> tasks;
    private LayoutInflater inflater;

    public ActivityModelAdapter(Context context, List<Task> datas) {
        this.tasks = datas;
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
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Task task = tasks.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the list does not supply the row root's layout params.
            convertView = inflater.inflate(R.layout.list_item_model, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.model.setText(task.getActivityModel());
        // Visibility is set in both branches so a recycled row never keeps the previous task's
        // image state; the image shows only when the type is exactly 是.
        if (task.getActivityType().equals("是")) {
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.model)
        TextView model;
        @Bind(R.id.image)
        ImageView image;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
