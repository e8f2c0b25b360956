/*
 * List adapter that shows each AppDataItem as a row with its title and a switch reflecting the
 * item's selected and enabled flags. It keeps the list it is given by reference. A caller that
 * changes those items and calls notifyDataSetChanged sees the rows redraw with the new state.
 */
package com.talletia.gamemode.mipop.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.talletia.gamemode.R;
import com.talletia.gamemode.service.AppDataItem;

import java.util.ArrayList;
import java.util.List;

public class FloatingSettingAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount is 0 before setItems.
     */
    private List<AppDataItem> items;
    private LayoutInflater inflater;

    public FloatingSettingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * A null list is ignored and the previous items stay.
     */
    public void setItems(List<AppDataItem> apps) {
        if (apps != null) {
            items = apps;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and then reused; the holder kept in the view tag avoids repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.floating_setting_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.floating_setting_item_text);
            viewHolder.toggleView = convertView.findViewById(R.id.floating_setting_item_checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AppDataItem item = (AppDataItem) getItem(position);
        viewHolder.titleView.setText(item.getTitle());
        // Switch state comes only from the item; no listener is set on the switch here, so taps
        // are handled by the list's item click.
        viewHolder.toggleView.setChecked(item.isSelected());
        viewHolder.toggleView.setEnabled(item.isEnabled());
        return convertView;
    }

    private class ViewHolder {
        public TextView titleView;
        public Switch toggleView;
    }
}
