/*
 * Shows the Alexa alarms of the selected device in a list, with the first alarm's time in a header
 * row. onResume registers for events and starts a chain of calls: the status request, then a
 * property refresh, then parsing the alarm text, then a browse of the device's action queue. Only
 * after that browse succeeds does a message to the handler redraw the list on the handler's
 * thread. The views and the adapter are built once per inflated root view, and every UI method
 * first checks for the adapter.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import adapter.AlarmsAdapter;
import app.alarm.AlexaAlarmParser;
import app.alarm.TimeFormatter;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import callback.ResultCallback;
import logging.Logger2;
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragAlexaAlarmsHome extends FragAlexaAlarmBase {
    EmptyRecyclerView recycleView;

    TextView alarmLabel;
    TextView alarmTime;
    TextView titleView;
    Button backButton;
    Button moreButton;
    private View emptyView;
    private TextView emptyTextView;
    private TextView noAlarmText;
    DeviceItem deviceItem;
    LinearLayout alarmInfoLayout;
    /**
     * Replaced on every parse, so it always holds the latest alarm object returned by
     * AlexaAlarmParser.
     */
    AlexaAlarmItem alarmItem = new AlexaAlarmItem();
    /**
     * Raw list whose entries are cast to AlarmStatusInfoItem when read. It is empty until the
     * first parse, and the adapter is given this same list in initView.
     */
    List alarmsList = new ArrayList<>();
    private ImageView alarmIcon;
    AlarmsAdapter adapter;
    /**
     * Message 1 is how results from the background callbacks reach refreshAlarmList. The
     * no-argument Handler uses the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshAlarmList();
            }
        }
    };

    /**
     * Swaps this page for the alarm source list inside the activity's vfrag container.
     */
    private void showSourceList() {
        FragAlarmSourceList frag = new FragAlarmSourceList();
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * Final step of the fetch chain. It returns silently when no DLNA service is known for the
     * device's uuid, and in that case the freshly parsed alarms are not shown.
     */
    private void browseQueue() {
        String udn = deviceItem.uuid;
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(udn);
        if (deviceService == null)
            return;
        deviceService.browseQueue("ActionQueue", new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                if (result == null)
                    return;
                // A result without a QueueContext entry ends the chain here, so the list is left
                // as it was.
                if (!result.containsKey("QueueContext")) {
                    return;
                }
                Logger2.e("MUZO-UI", "browse presstype queue: " + result.get("QueueContext"));
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onFailure(Throwable t) {
                Logger2.e("MUZO-UI", "alexa alarm browse queue exception: " + t.getMessage());
            }
        });

    }

    /**
     * Starts the chain. It is called on resume and whenever an AlexaAlarmItem event arrives, so
     * every call refetches the status in full.
     */
    private void fetchAlarmStatus() {
        DeviceSettingAction.getDeviceStatusInfo(deviceItem, callback);
    }

    /**
     * Shared by all status fetches. A failure dismisses the loading view, and a success continues
     * only when the result is an ApiResponse, using its body text.
     */
    private ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            dismissLoadingView();
            Logger2.e("Device-Setting", "get alexa alarm Exception: " + e.getMessage());
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            if (o != null && o instanceof ApiResponse) {
                ApiResponse response = (ApiResponse) o;
                Logger2.e("Device-Setting", "get alexa alarm response: " + response.body);
                queryDeviceProperty(response.body);
            }
        }
    };

    /**
     * The status body is captured here and parsed only after the property refresh returns. Both
     * outcomes dismiss the loading view, but only a success goes on to parse.
     */
    private void queryDeviceProperty(String response) {
        DeviceSettingAction.refreshProperty(deviceItem, null, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable t) {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(String msg, DeviceProperty deviceProperty) {
                dismissLoadingView();
                parseAlarms(response, deviceProperty);
            }
        });
    }

    /**
     * Updates the model only. Nothing is drawn until browseQueue succeeds and posts message 1.
     */
    private void parseAlarms(String content, DeviceProperty deviceProperty) {
        alarmItem = AlexaAlarmParser.parseAlexaAlarm(content);
        alarmsList = alarmItem.getmAlarmsList();
        browseQueue();
    }

    /**
     * Makes the header row visible and fills it from a single alarm.
     */
    private void showAlarmTime(AlarmStatusInfoItem alarmItem) {
        if (alarmItem == null)
            return;
        alarmInfoLayout.setVisibility(View.VISIBLE);
        String timeTag = alarmItem.getLocalTime();
        // When the local time is blank, the plain time value is shown instead.
        if (StringUtils.isBlank(timeTag)) {
            timeTag = alarmItem.getTime();
        }
        alarmTime.setText(timeTag);
    }

    /**
     * Runs on the handler's thread. It does nothing before initView has created the adapter.
     */
    private void refreshAlarmList() {
        if (adapter == null)
            return;
        // An empty or null list hides the header row and hands that list to the adapter. A null
        // list therefore reaches the adapter as null.
        if (alarmsList == null || alarmsList.size() == 0) {
            alarmInfoLayout.setVisibility(View.GONE);
            adapter.setAlarms(alarmsList);
            adapter.notifyDataSetChanged();
        } else {
            // Only the first alarm's time appears in the header. The whole list still goes to the
            // adapter through applySourceToAlarms.
            showAlarmTime((AlarmStatusInfoItem) alarmsList.get(0));
            applySourceToAlarms();
        }
    }

    /**
     * Gives every alarm the same source, taken from the static TimeFormatter.sourceItem, and then
     * redraws the list.
     */
    private void applySourceToAlarms() {
        if (alarmsList != null && alarmsList.size() > 0) {
            if (alarmItem != null) {
                // The tone id is set on the parsed alarm object, not on the list entries.
                alarmItem.setToneid(6);
            }
            int size = alarmsList.size();
            for (int i = 0; i < size; i++) {
                AlarmStatusInfoItem item = (AlarmStatusInfoItem) alarmsList.get(i);
                SourceItemBase sourceItem = TimeFormatter.sourceItem;
                // A missing source item or a blank Source clears each alarm's source to an empty
                // string instead of leaving an older value.
                if (sourceItem != null && !StringUtils.isBlank(sourceItem.Source)) {
                    item.setSource(TimeFormatter.sourceItem.Source);
                } else {
                    item.setSource("");
                }
            }
            adapter.setAlarms(alarmsList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tints the add button with a color state list built from the dialog and hint text colors. It
     * tints the alarm icon with the hint color, and each view is set only when both it and its
     * drawable are non-null.
     */
    private void updateTheme() {
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add_right);
        d = ResourceUtils.wrapDrawable(d);
        d = ResourceUtils.setDrawableTintList(d, ResourceUtils.createColorStateList(ThemeColors.dialogTextColor, ThemeColors.hintTextColor));
        if (d != null && moreButton != null) {
            moreButton.setBackground(d);
        }
        d = WAApplication.appResources.getDrawable(R.drawable.devicemanage_alarmsetting_001_an);
        d = ResourceUtils.tintDrawable(WAApplication.instance, d, ThemeColors.hintTextColor);
        if (null != alarmIcon && null != d)
            alarmIcon.setImageDrawable(d);

        rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);

        if (null != noAlarmText)
            noAlarmText.setTextColor(ThemeColors.hintTextColor);
    }

    @Override
    public void bindSlots() {
        // The views and adapter are null until initView has run with a selected device.
        if (adapter == null)
            return;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                getActivity().finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSourceList();
            }
        });
        adapter.setOnItemClickListener(new AlarmsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });

    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    @Override
    public void initView() {
        // With no selected device the method returns before any view is looked up. That leaves the
        // adapter null, which later callers treat as "not set up".
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (null == item)
            return;
        deviceItem = item;
        alarmInfoLayout = rootView.findViewById(R.id.alarm_item_info_layout);
        alarmLabel = rootView.findViewById(R.id.id_alarm_label);
        alarmTime = rootView.findViewById(R.id.id_alarm_time);

        recycleView = rootView.findViewById(R.id.recycle_view);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        emptyView = rootView.findViewById(R.id.id_empty_view);
        alarmIcon = rootView.findViewById(R.id.iv_alarm);
        noAlarmText = rootView.findViewById(R.id.tv_alarm_none);
        emptyTextView = rootView.findViewById(R.id.tv_alarm_empty);
        emptyTextView.setText(Html.fromHtml(HtmlTips.getTipsHtml(), HtmlTips.getImageGetter(getActivity()), null));
        emptyTextView.setVisibility(View.GONE);

        noAlarmText.setText(ResourceUtils.getString("alarm_You_haven_t_set_up_any_alarms_yet"));
        titleView.setText(ResourceUtils.getString("devicelist_Alarm_Clock").toUpperCase());
        alarmLabel.setText("Time");
        alarmInfoLayout.setVisibility(View.GONE);
        initPageView(rootView);
        moreButton.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(manager);
        // The adapter is created near the end, so a non-null adapter means every view lookup above
        // has already run.
        adapter = new AlarmsAdapter(getActivity());

        moreButton.setVisibility(View.GONE);
        // This is still the empty list from construction, so the empty view shows until the first
        // refresh.
        adapter.setAlarms(alarmsList);
        recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleView.setAdapter(adapter);
        recycleView.setEmptyView(emptyView);
        // The loading view stays up until a status failure or a property refresh outcome dismisses
        // it.
        showLoadingView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so lookups, listeners and theming run only
        // for the first inflate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_alarms_page, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending refresh message so the list is not redrawn while paused. onResume
        // refetches everything anyway.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlarmEventMessage(AlexaAlarmItem event) {
        fetchAlarmStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregister in onPause, so events are received only
        // while resumed.
        EventBus.getDefault().register(this);
        fetchAlarmStatus();
    }
}
