/*
 * Binds a list of SpeakerItem objects to ZoloDeviceCheckedView rows and forwards a row's checked
 * event to one OnSelectListener as that row's position. Each getView call refills the row's icons,
 * name and position and attaches a new callback, so a recycled row reports the position it was
 * last bound to.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.app.WAApplication;

import easylink.SpeakerItem;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

public class DeviceAdapter extends BaseAdapter {

    private OnSelectListener listener;
    private List devices;
    private Context context;

    public interface OnSelectListener{
        void onItemSelected(int position);
    }

    public DeviceAdapter(List devices, Context context) {
        this.devices  = new ArrayList();
        // The adapter keeps the caller's list reference, so getCount and getItem read whatever
        // that list holds at call time.
        this.devices = devices;
        this.context = context;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is created once and refilled on every call, so a recycled convertView shows the
        // item and pos of this position.
        if(convertView == null){
            convertView = new ZoloDeviceCheckedView(context);
        }
        final ZoloDeviceCheckedView view = ((ZoloDeviceCheckedView) convertView);
        view.setDeviceNormalImg(((SpeakerItem)devices.get(position)).getNormalIcon());
        view.setDeviceCheckedImg(((SpeakerItem)devices.get(position)).getCheckedIcon());
        view.setCheckedImg(ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_selectspeaker_check"));
        view.setDeviceName(((SpeakerItem)devices.get(position)).getName());
        view.setPos(position);
        view.setCheckedListener(new ZoloDeviceCheckedView.OnDeviceCheckedListener() {
            @Override
            public void onDeviceChecked(int pos) {
                // setListener must have been called before any row is checked, since this calls
                // the listener without a null check.
                listener.onItemSelected(pos);
            }
        });
        return convertView;
    }
}
