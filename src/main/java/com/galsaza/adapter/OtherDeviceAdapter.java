/*
 * Lists devices in a RecyclerView and marks the current device as master in green. Each row shows
 * how many related devices are grouped under that device, plus a playing indicator when its DLNA
 * status is PLAYING. The image config for the indicator is built once in the constructor and
 * shared by every bind. Taps on rows other than the master's are forwarded to the click listener
 * with the row position.
 */
package com.galsaza.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;

import java.util.List;

import v4.AppContext;

public class OtherDeviceAdapter extends RecyclerView.Adapter {

    /**
     * May be null, in which case getItemCount reports 0; elements are cast to DeviceItem.
     */
    private List devices;
    private OnDeviceClickListener clickListener;
    /**
     * Loads square images at width_60, with playing_white as both placeholder and error image.
     */
    private ImageLoadConfig imageConfig;

    public OtherDeviceAdapter() {
        createImageConfig();
    }

    private void createImageConfig() {
        int targetWidth = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(targetWidth, targetWidth);
        int placeholderRes = R.mipmap.playing_white;

        imageConfig = ImageLoadConfig.parseBuilder(ImageLoader.defaultConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(placeholderRes)
                .setErrorResId(placeholderRes)
                .setSize(overrideSize)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and its id doubles as the view type, which
        // onCreateViewHolder inflates directly.
        return R.layout.item_play_other_device;
    }

    public void setDevices(List devices) {
        this.devices = devices;
    }

    public void setClickListener(OnDeviceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public OtherDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new OtherDeviceViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OtherDeviceViewHolder deviceViewHolder = (OtherDeviceViewHolder) holder;
        bindDevice(deviceViewHolder, position);
    }

    public void bindDevice(OtherDeviceViewHolder holder, int position) {
        // A null entry returns early, leaving the recycled row as it was last bound.
        DeviceItem deviceItem = (DeviceItem) devices.get(position);
        if (deviceItem == null) {
            return;
        }
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        // A row is master when its uuid matches the current device's uuid, ignoring case. With no
        // current device, no row is master.
        boolean isMaster = currentDevice != null && deviceItem.uuid.equalsIgnoreCase(currentDevice.uuid);

        holder.nameView.setText(deviceItem.Name);

        int slaveCount = 0;
        List slaveList = null;
        // The slave count is the number of devices related to the row's upnp_uuid. It stays 0 when
        // the device has no status or there is no related list.
        if (deviceItem.devStatus != null) {
            slaveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(
                    deviceItem.devStatus.upnp_uuid);
            if (slaveList != null) {
                slaveCount = slaveList.size();
            }
        }
        // The icon depends on two facts: whether the row is grouped (slaveCount > 0) and whether
        // it is master. For example, a master with two related devices shows "+2" and
        // lpms_group_d, while a lone non-master shows lpms_icon_switch_device.
        Drawable leftDrawable = AppContext.resources.getDrawable(R.drawable.lpms_icon_switch_device);
        if (slaveCount > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText("+" + slaveCount);
            leftDrawable = AppContext.resources.getDrawable(R.mipmap.lpms_group_n);
        } else {
            holder.countView.setVisibility(View.GONE);
        }
        if (isMaster) {
            holder.nameView.setTextColor(AppContext.resources.getColor(R.color.green_btn_bg));
            leftDrawable = slaveCount > 0 ? AppContext.resources.getDrawable(R.mipmap.lpms_group_d)
                    : AppContext.resources.getDrawable(R.drawable.lpms_icon_switch_device_d);
        } else {
            // Non-master rows go back to the colors the name view had when inflated, undoing the
            // green left by an earlier bind of a recycled row.
            holder.nameView.setTextColor(holder.defaultNameColors);
        }

        DeviceInfoExt extItem = deviceItem.devInfoExt;
        // The indicator is hidden first, so a recycled row shows it only when this device is
        // playing.
        holder.stateView.setVisibility(View.GONE);
        if (extItem != null) {
            String status = extItem.getDlnaPlayStatus();
            if (status.equals("PLAYING")) {
                holder.stateView.setVisibility(View.VISIBLE);
                // The indicator is green when the device is master and white otherwise.
                int playingRes = isMaster ? R.mipmap.playing_green : R.mipmap.playing_white;
                ImageLoader.loadResource(AppContext.context,
                        holder.stateView, playingRes, imageConfig, null);
            }
        }
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null , null);

        // The master flag and the position are captured at bind time, and the master row ignores
        // taps.
        boolean finalIsMaster = isMaster;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalIsMaster) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    public interface OnDeviceClickListener {
        void onItemClick(int position);
    }

    /**
     * Caches the row's views and the name view's original text colors, which are read once at
     * construction.
     */
    public static class OtherDeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView stateView;
        public View itemView;
        public ColorStateList defaultNameColors;

        public OtherDeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.item_play_other_device_name);
            defaultNameColors = nameView.getTextColors();
            countView = (TextView) itemView.findViewById(R.id.item_play_other_device_num);
            stateView = (ImageView) itemView.findViewById(R.id.item_play_other_device_state);
        }
    }
}
