/*
 * Shows service sites as rows with name, working time, address, distance, and navigation and call
 * buttons. The first row gets an extra label, and distances of 1000 or more are shown in
 * kilometres with one decimal. A single View.OnClickListener, set through setItemClickListener, is
 * attached to both buttons of every row. Each button also carries its row position as a keyed tag,
 * so that listener can tell which site was tapped.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.NetWork;

import java.util.List;

/**
 * Description:服务网点列表判断
 */
public class NetWorkListAdapter extends BaseAdapter {
    private List<NetWork> networks;
    private LayoutInflater inflater;
    //添加接口回调
    View.OnClickListener clickListener;

    public NetWorkListAdapter(Context context, List<NetWork> networks) {
        this.networks = networks;
        this.inflater = LayoutInflater.from(context);
    }

    //对外的接口方法，给listview每行的图片 和信息 获得点击事件
    public void setItemClickListener(View.OnClickListener listener) {
        // getView reads this field when it binds a row, so rows already on screen keep the earlier
        // listener, possibly null, until they are drawn again.
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetWork network = networks.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_service_network_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.network_name.setText(network.getSiteName());
        holder.date.setText(network.getWorkTime());
        holder.network_address_name_address.setText(network.getLocation());

        // Only position 0 shows the 距离最近 label. Other rows hide it so that a recycled first row
        // does not carry it along.
        if (position == 0) {
            holder.lately.setVisibility(View.VISIBLE);
            holder.lately.setText("距离最近");
        } else {
            holder.lately.setVisibility(View.GONE);
        }
        if (network.getDistance() >= 1000) {
            // Rounds to one decimal. For example, 1234 gives 1234 / 1000 × 10 = 12.34, Math.round
            // makes 12, and 12 / 10 = 1.2, shown with the unit km. Values below 1000, such as 999,
            // are shown unchanged with the unit m.
            float distance = Math.round(network.getDistance() / 1000.0f * 10.0f) / 10.0f;
            holder.distance.setText(String.valueOf(distance));
            holder.km.setText("km");
        } else {
            holder.distance.setText(String.valueOf(network.getDistance()));
            holder.km.setText("m");
        }
        holder.navigation.setOnClickListener(clickListener);
        // The tag is keyed by the view's own id, so the listener reads the row with
        // getTag(R.id.navigation) or getTag(R.id.call), not with the plain getTag.
        holder.navigation.setTag(R.id.navigation, position);
        holder.call.setOnClickListener(clickListener);
        holder.call.setTag(R.id.call, position);


        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.network_name)
        TextView network_name;
        @Bind(R.id.date)
        TextView date;
        @Bind(R.id.network_address_name_address)
        TextView network_address_name_address;
        @Bind(R.id.lately)
        TextView lately;
        @Bind(R.id.distance)
        TextView distance;
        @Bind(R.id.navigation)
        LinearLayout navigation;
        @Bind(R.id.call)
        LinearLayout call;
        @Bind(R.id.km)
        TextView km;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
