/*
 * Lists DLNA media server devices by their friendly names in a single-text row layout. setDevices
 * replaces the list and refreshes the view, and getView reads each entry as a cling Device.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.Device;

public class MediaServerDeviceAdapter extends BaseAdapter {

    Context context;

    List devices = new ArrayList<>();

    public MediaServerDeviceAdapter(Context context) {
        this.context = context;
    }

    public List getDevices() {
        return devices;
    }

    /**
     * Keeps the given list itself rather than a copy, and calls notifyDataSetChanged so the view
     * redraws.
     */
    public void setDevices(List devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if (devices == null) {
            return 0;
        }

        return devices.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_server_view, null);

            viewHolder = new ViewHolder();

            viewHolder.titleText = (TextView) convertView.findViewById(R.id.vtitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The title colour is set on every bind so the theme colour applies to recycled rows too.
        viewHolder.titleText.setTextColor(ThemeColors.titleTextColor);

        // Each element must be a Device; any other type fails the cast here.
        Device device = (Device) devices.get(position);

        viewHolder.titleText.setText(device.getDetails().getFriendlyName());

        return convertView;
    }

    private class ViewHolder {
        TextView titleText;
    }

}
