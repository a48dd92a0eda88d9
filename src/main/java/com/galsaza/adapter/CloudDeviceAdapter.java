/*
 * Shows cloud device results (name, UID and connection status) in a RecyclerView with one
 * highlighted row. selectedPosition, which is -1 for none, is set by tapping a row or by calling
 * setSelectedPosition. bindItem paints that row black with white text and every other row white
 * with dark grey text. A tap rebinds the whole list, so the row that was highlighted before is
 * painted normally again. setItems does not refresh the list by itself.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.iotaccountcontrol.model.callback.ProjectDeviceListCallBack;

import java.util.List;

public class CloudDeviceAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;
    private LayoutInflater inflater;
    /**
     * -1 matches no row, so nothing is highlighted until a row is picked.
     */
    private int selectedPosition = -1;

    public CloudDeviceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Each item is cast to ProjectDeviceListCallBack.Result, so the list given to setItems must
     * hold only that type.
     */
    public void bindItem(CloudDeviceHolder viewHolder, final int position) {
        ProjectDeviceListCallBack.Result item = (ProjectDeviceListCallBack.Result) items.get(position);

        viewHolder.deviceName.setText(item.getDeviceName());
        viewHolder.deviceUid.setText(item.getDeviceUid());
        viewHolder.deviceStatus.setText(item.getConnect_status());

        if (selectedPosition == position) {
            viewHolder.deviceItem.setBackgroundColor(Color.parseColor("#000000"));
            viewHolder.deviceName.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.deviceUid.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.deviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.deviceItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
            viewHolder.deviceName.setTextColor(Color.parseColor("#333333"));
            viewHolder.deviceUid.setTextColor(Color.parseColor("#333333"));
            viewHolder.deviceStatus.setTextColor(Color.parseColor("#333333"));
        }

        // Refreshes the whole list rather than one row, because the row that was selected before
        // must also be redrawn.
        viewHolder.deviceItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public CloudDeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_cloud_device_item, parent, false);
        return new CloudDeviceHolder(view);
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Only stores the index; the caller must refresh the list before the change shows.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // A null list, as before setItems is called, counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CloudDeviceHolder) holder, position);
    }

    public static class CloudDeviceHolder extends RecyclerView.ViewHolder {

        public CloudDeviceHolder(View v) {
            super(v);
            deviceItem = v;
            deviceName = (TextView) v.findViewById(R.id.cloud_device_name);
            deviceUid = (TextView) v.findViewById(R.id.cloud_device_uid);
            deviceStatus = (TextView) v.findViewById(R.id.cloud_device_status);
            // Replaces the root view set above with the view found by cloud_device_item, so the
            // background colour and the click handler go to that view.
            deviceItem = v.findViewById(R.id.cloud_device_item);
        }

        private TextView deviceName;
        private TextView deviceUid;
        private TextView deviceStatus;
        private View deviceItem;

    }

}
