/*
 * Shows the contacts linked to a vehicle, each with a phone number, a role label and a delete
 * button. Rows are recycled through a holder kept in the row's tag. The host gives one click
 * listener through setClickListener, and each delete button carries its row's position in its tag
 * under R.id.delete so that listener can find the contact to remove.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.entity.CarContact;

import java.util.List;

public class CarContactAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CarContact> contacts;
        /**
         * Shared by all delete buttons; null until setClickListener is called, in which case a
         * click does nothing.
         */
        View.OnClickListener clickListener;
public CarContactAdapter(Context context, List<CarContact> contacts) {
        super();
        this.contacts = contacts;
        inflater = LayoutInflater.from(context);
        }

        public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        }

@Override
public int getCount() {
        return contacts.size();
        }

@Override
public Object getItem(int position) {
        return contacts.get(position);
        }

@Override
public long getItemId(int id) {
        return id;
        }

@Override
public View getView(int position, View convertView, ViewGroup viewGroup) {
        CarContact carContact = contacts.get(position);
        CarContactViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_car_contact, null);
            viewHolder = new CarContactViewHolder();
            TextView name_head = (TextView) convertView.findViewById(R.id.name_head);
        viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
        viewHolder.role = (TextView) convertView.findViewById(R.id.name);
        viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);
        convertView.setTag(viewHolder);
        } else {
        viewHolder = (CarContactViewHolder) convertView.getTag();
        }
        viewHolder.phone.setText(carContact.getPhone());
        // A role of "1" shows "车主" (owner), and any other value shows "用车人" (vehicle user). A null
        // role throws a NullPointerException.
        if (carContact.getRole().equals("1")) {
            viewHolder.role.setText("车主");
        } else {
            viewHolder.role.setText("用车人");
        }
        // The listener and the position tag are set again on every bind because a recycled button
        // may come from another row.
        viewHolder.deleteButton.setOnClickListener(clickListener);
        viewHolder.deleteButton.setTag(R.id.delete, position);
        return convertView;
        }

    /**
     * Caches the row's child views so they are looked up only once per inflated row.
     */
    static class CarContactViewHolder {
        TextView phone;
        TextView role;
        Button deleteButton;
    }
}
