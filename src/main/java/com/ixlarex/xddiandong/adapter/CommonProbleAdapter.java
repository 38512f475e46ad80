/*
 * Shows each problem's question in a simple list row. The whole backing list can be replaced
 * through updateData.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.CommonProble;

import java.util.List;

/**
 * Description:常见问题列表适配器
 */
public class CommonProbleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This field is not final because updateData replaces it; getCount and getView always read the
     * current reference.
     */
    private List<CommonProble> problems;

    public CommonProbleAdapter(Context context, List<CommonProble> problems) {
        this.problems = problems;
        this.inflater = LayoutInflater.from(context);
    }

    /** 换成新的列表（搜索结果）并刷新 */
    public void updateData(List<CommonProble> problems) {
        // The new list is kept by reference, not copied. notifyDataSetChanged makes the list view
        // call getCount and getView again.
        this.problems = problems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return problems.size();
    }

    @Override
    public Object getItem(int position) {
        return problems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no ViewHolder here, so the TextView is looked up on every bind, whether the
            // row is new or recycled.
            convertView = inflater.inflate(R.layout.item_common_proble, null);
        }
        TextView question = (TextView) convertView.findViewById(R.id.common_proble_question);
        question.setText(problems.get(position).getQuestion());
        return convertView;
    }
}
