/*
 * The placement EQ page of the selected device. onResume registers on the EventBus and sends a
 * query alone. A tap sends the set command and then the same query. The device's reply arrives as
 * an MCUCmdCallbackStatus event, and that event, not the tap, sets which row is checked.
 * Registration lasts from onResume to onPause, so replies are handled only while the page is in
 * front.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.adapter.eq.EQPlacementAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.custom_view.TitleTextView;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.zentalia.baseui.LoadingBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

import app.config.DeviceCommandBuilder;
import app.resources3.ResourceUtils;
import app.socket.SocketThread;
import config.ThemeColors;

/**
 * The placement EQ list (User EQ, Normal, Jazz, ...) of the selected device. A choice is sent over the device's MCU
 * channel followed by a query; the device's reply ("MCU+PAS+EQ:mode:") decides which row is checked.
 */
public class FragEQPlaceMent extends LoadingBaseFragment {

    private View rootView;
    private EQPlacementAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and adapter are built only on the first call and then reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_eq_placement, null);
            View headerView = rootView.findViewById(R.id.vheader);
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
            TitleTextView titleView = rootView.findViewById(R.id.vtitle);
            titleView.setText(ResourceUtils.getString("devicelist_Placement_EQ"));
            titleView.setTextColor(ThemeColors.titleTextColor);
            Button backButton = rootView.findViewById(R.id.vback);
            backButton.setOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
            RecyclerView recyclerView = rootView.findViewById(R.id.rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new EQPlacementAdapter(getActivity());
            // eqcommand must hold a decimal number, because Integer.parseInt throws on anything
            // else.
            adapter.setListener((info, checked) -> send(DeviceCommandBuilder.buildSetPlacement(Integer.parseInt(info.eqcommand))));
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    /** The command, then the query whose reply shows the new mode; nothing without the device's MCU channel. */
    private void send(String command) {
        // The device service is looked up by the selected device's uuid on every send.
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(WAApplication.instance.selectedDevice.uuid);
        SocketThread socketThread = service == null ? null : service.getSocketThread();
        // Without a service or socket thread nothing is sent, not even the query, and the loading
        // view is left as it is.
        if (socketThread == null) {
            return;
        }
        // A null command sends only the query, as onResume does.
        if (command != null) {
            socketThread.send(command);
        }
        socketThread.send(DeviceCommandBuilder.buildQueryPlacement());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus status) {
        // The loading view is dismissed on any status event, before the uuid check.
        dismissLoadingView();
        if (!WAApplication.instance.selectedDevice.uuid.equals(status.getUuid())) {
            return;
        }
        if (status.getKey().equals("MCU+PAS+EQ:mode:")) {
            // The value is padded to three digits, so 5 becomes "005"; Locale.ROOT keeps ASCII
            // digits.
            adapter.setMode(String.format(Locale.ROOT, "%03d", status.getValue()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Queries on every resume, so the checked row follows the device even if it changed
        // elsewhere.
        send(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here to match the registration in onResume.
        EventBus.getDefault().unregister(this);
    }
}
