/*
 * Receives the result of an album-art load for one device row and moves the visual update onto the
 * UI thread. A failure schedules a PlaceholderSetTask and a success schedules a BitmapSetTask.
 * Each task reads the adapter, item, holder and placeholder id kept here.
 */
package com.galsaza.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.utils.glide.BitmapLoadingListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

class BitmapLoadCallback implements BitmapLoadingListener {

    final DeviceListAdapter adapter;
    final DeviceItem item;
    final DeviceListAdapter.ViewHolder holder;
    final int placeholderResId;

    BitmapLoadCallback(DeviceListAdapter adapter, DeviceItem item, DeviceListAdapter.ViewHolder holder, int placeholderResId){
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.placeholderResId = placeholderResId;
    }


    @Override
    public void onError() {
        // Errors are dropped when there is no current device or it has no uuid, so the row keeps
        // whatever image it already shows.
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) {
            return;
        }
        String deviceUUID = currentDevice.uuid;
        if (TextUtils.isEmpty(deviceUUID)) {
            return;
        }
        // The item's own uuid must also be non-empty before the placeholder is applied.
        String albumArt = this.item.uuid;
        if (TextUtils.isEmpty(albumArt)) {
            return;
        }
        ((Activity) adapter.context).runOnUiThread(new PlaceholderSetTask(this));
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (item != null && currentDevice != null) {
            // The adapter's context must be an Activity. runOnUiThread runs the task at once on
            // the main thread, or queues it there when called from another thread.
            Activity activity = (Activity) adapter.context;
            if (activity != null) {
                activity.runOnUiThread(new BitmapSetTask(this,bitmap));
            }
        }
    }
}
