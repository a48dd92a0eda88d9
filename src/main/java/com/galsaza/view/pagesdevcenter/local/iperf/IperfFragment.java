/*
 * Runs a network throughput test against the current device and lists its output line by line.
 * onCreateView builds or reuses the view. initView takes the device IP as the target and attaches
 * an IperfNetworkAdapter to the RecyclerView, and bindSlots wires the back, feedback and start
 * buttons. Start clears the list and calls IperfNetwork.connect. Results arrive as EventBusInfo
 * messages on the main thread, but only between onResume and onPause, while the fragment is
 * registered. Only messages for the target IP are shown, and their status enables or disables the
 * start and feedback buttons.
 */
package com.galsaza.view.pagesdevcenter.local.iperf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.ndk.EventBusInfo;
import com.galsaza.ndk.IperfNetwork;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

import iperf.IperfNetworkAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.resources3.ResourceUtils;

public class IperfFragment extends Fragment {

    private View rootView;
    private TextView titleView;
    private View headerView;
    private Button backButton;
    private Button moreButton;
    private RecyclerView recyclerView;
    private Button startButton;
    private IperfNetworkAdapter adapter;

    /**
     * Empty until initView copies the current device IP; events whose ip differs from this value
     * are dropped in onReceiveEventMessage.
     */
    private String targetIp;

    public IperfFragment() {
        this.titleView = null;
        this.moreButton = null;
        this.targetIp = "";
    }

    public void bindSlots() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.popTopFragment(IperfFragment.this.getActivity());
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With H5 feedback on, the web feedback page opens only when Wi-Fi or Ethernet is
                // connected, and a tip dialog is shown otherwise. With it off, the native log page
                // always opens.
                if (AppConfig.useH5Feedback) {
                    if (NetworkUtils3.isWifiOrEthernetConnected()) {
                        FragmentNavigator.addFragment(IperfFragment.this.getActivity(), R.id.vcontent, new FragSendDebugLogH5(), true);
                    } else {
                        WAApplication.instance.showDialogTip(IperfFragment.this.getActivity(), true, ResourceUtils.getString("content_The_device_isn_t_connected_to_the_internet"));
                    }
                } else {
                    FragmentNavigator.addFragment(IperfFragment.this.getActivity(), R.id.vcontent, new SendDebugLogFragment(), true);
                }
            }
        });
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Passing null clears the previous run's lines before the new test starts
                    // producing events.
                    IperfFragment.this.adapter.setItems(null);
                    IperfFragment.this.adapter.notifyDataSetChanged();
                    // Any exception from starting the test is only printed, so the user just sees
                    // an empty list.
                    new IperfNetwork().connect(IperfFragment.this.targetIp, 5001, 0x10000, 60);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void initUtils() {
    }

    public void initView() {
        this.headerView = this.rootView.findViewById(R.id.vheader);
        this.titleView = this.rootView.findViewById(R.id.vtitle);
        this.backButton = this.rootView.findViewById(R.id.vback);
        this.moreButton = this.rootView.findViewById(R.id.vmore);
        this.recyclerView = this.rootView.findViewById(R.id.recycle_view);
        this.startButton = this.rootView.findViewById(R.id.btn_start);
        this.titleView.setText(ResourceUtils.getString("Iperf Test"));
        this.moreButton.setVisibility(View.VISIBLE);
        this.moreButton.setText(ResourceUtils.getString("Feedback"));
        this.moreButton.setBackground(null);
        // Read once per onCreateView, so a device change takes effect only when the view is
        // created again.
        this.targetIp = WAApplication.instance.currentDevice.IP;
        this.adapter = new IperfNetworkAdapter(this.getActivity());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Same reuse as other pages: inflate once, then detach the kept view from any old parent
        // before returning it again.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.frag_iperf_network, null);
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        this.initView();
        this.bindSlots();
        this.initUtils();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with register in onResume; EventBus refuses a second registration of the same
        // subscriber, and events sent while paused are not delivered here.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN lets this method touch the buttons and the list directly, whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(final EventBusInfo newMessage) {
        // Guards against events arriving before initView has created the adapter.
        if (this.adapter == null) {
            return;
        }
        if (TextUtils.equals(this.targetIp, newMessage.ip)) {
            // Status 1 disables both buttons and status 0 enables them again; any other status
            // leaves them unchanged. The body is appended whatever the status.
            if (newMessage.status == 1) {
                this.startButton.setEnabled(false);
                this.moreButton.setEnabled(false);
            }
            else if (newMessage.status == 0) {
                this.startButton.setEnabled(true);
                this.moreButton.setEnabled(true);
            }
            this.adapter.addItem(newMessage.body);
            // Scrolls toward the end of the list so the newest line comes into view.
            this.recyclerView.smoothScrollToPosition(this.adapter.getItems().size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
