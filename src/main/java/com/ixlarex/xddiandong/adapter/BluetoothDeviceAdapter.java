/*
 * Lists Bluetooth devices, showing only each device's hardware address in its row. setDevices
 * stores a shallow copy of the given list and refreshes the list, and clear empties that copy.
 * Until setDevices is first called, the adapter reports zero rows.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.BluetoothDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

    /**
     * Stays null until setDevices runs; getCount treats null as an empty list.
     */
    private List<BluetoothDeviceInfo> devices;
    private Context context;

    public BluetoothDeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empties only the adapter's own copy. The caller's list is untouched because setDevices
     * cloned it.
     */
    public void clear() {
        if (this.devices != null) {
            this.devices.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 设置蓝牙列表
     */
    public void setDevices(ArrayList<BluetoothDeviceInfo> devices) {
        // A null argument is ignored: the current rows stay and no refresh is sent.
        if (devices == null) {
            return;
        }

        // ArrayList.clone is shallow, so later adds or removes on the caller's list don't change
        // the rows, but the device objects themselves are shared.
        this.devices = (List<BluetoothDeviceInfo>) devices.clone();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.devices == null) {
            return 0;
        }

        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.devices == null) {
            return null;
        }
        ImageView readyImageView;
        BluetoothDeviceViewHolder holder;
        if (convertView == null) {
            holder = new BluetoothDeviceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_devices_list, null);
            readyImageView = (ImageView) convertView
                    .findViewById(R.id.readyImageView_item_bluetooth_devices);
            holder.address = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (BluetoothDeviceViewHolder) convertView.getTag();
        }
        // The address is read from the wrapped BluetoothDevice on every bind, so a recycled row
        // always shows its current device.
        holder.address
                .setText(this.devices.get(position).getBluetoothDevice().getAddress());

        return convertView;
    }

    /**
     * Holds the one TextView that each row updates.
     */
    public class BluetoothDeviceViewHolder {
        TextView address;
    }

}
