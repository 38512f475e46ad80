/*
 * Feeds an AdapterView with one text row per GenderData, showing its content string. getView
 * inflates list_item_gender only when no convertView is passed, and stores the found TextView in a
 * holder tag so recycled rows skip findViewById.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.GenderData;

import java.util.List;

public class GenderAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<GenderData> data;
	
	public GenderAdapter(Context context,List<GenderData> list){
		this.data=list;
		this.inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are added or removed and are
		// not stable.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GenderData genderData=data.get(position);
		GenderItemHolder holder=null;
		if (convertView==null){
			// With a null root the row's XML layout params are dropped and the parent list
			// supplies its own.
			convertView=inflater.inflate(R.layout.list_item_gender, null);
			holder=new GenderItemHolder();
			holder.titleText=(TextView)convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		}else {
			holder=(GenderItemHolder)convertView.getTag();
		}
		holder.titleText.setText(data.get(position).getContent());
		return convertView;
	}
	
	static class GenderItemHolder{
		TextView titleText;
	}

}
