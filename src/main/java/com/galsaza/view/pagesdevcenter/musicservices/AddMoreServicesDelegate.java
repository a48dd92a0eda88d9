package com.galsaza.view.pagesdevcenter.musicservices;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * The music services page of a MUZO Home device: besides the services list it offers, in its
 * content frame, the way on to the services that stream to the device from other apps.
 */
public class AddMoreServicesDelegate {

    /** The current device is a MUZO Home device, which gets the page's MUZO Home layout. */
    public static boolean useMuzoHomeLayout() {
        DeviceItem device = WAApplication.instance.currentDevice;
        return device != null && DeviceProperty.isMUZOHomeProject(device.project);
    }

    public AddMoreServicesDelegate(View content) {
        if (!(content instanceof ViewGroup)) return;
        TextView row = new TextView(content.getContext());
        row.setPadding(48, 36, 48, 36);
        row.setText(ResourceUtils.getString("3rd Party Streaming"));
        row.setTextColor(ThemeColors.titleTextColor);
        row.setOnClickListener(v -> {
            DeviceItem device = WAApplication.instance.currentDevice;
            Intent intent = new Intent(v.getContext(), ContainerActivity.class);
            intent.putExtra("FRAGMENT_TAG", "3rd_party_streaming_portal");
            intent.putExtra("Device_UUID", device == null ? "" : device.uuid);
            v.getContext().startActivity(intent);
        });
        ((ViewGroup) content).addView(row);
    }
}
