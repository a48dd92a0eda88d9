/*
 * Shows a settings list for the device that is WAApplication.instance.selectedDevice when the
 * fragment is created. initView builds rows into mCurrList (name, an optional Alexa account row,
 * factory reset and an optional firmware row) and gives that same list to SettingInfoAdapter; row
 * clicks are routed by comparing the row title with the localized titles. Renaming goes through
 * DeviceAliasDialog and RenameCallback, which later writes the new name into the title and the row
 * through uiHandler. The reset row opens a confirmation dialog whose confirm sends a request and,
 * on success, polls the device with ResetStatusTimer until it closes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.dlg.DeviceAliasDialog;
import com.galsaza.view.dlg.NoticeDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import firmware.FirmwareNameHelper;
import config.AppConfig;
import dk.SelectableItem;
import alexa.AlexaAccountApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragFabriqDevSettingInfo extends FragEasyLinkBackBase {
    /**
     * Polls the device after the reset request: ticks start at once and repeat every 3000 ms. With
     * maxRetries 3, the ticks at 0 ms and 3000 ms refresh the device, and the tick at 6000 ms
     * reaches count 3, stops the task and the Timer, hides the loading view and finishes the
     * activity.
     */
    private final class ResetStatusTimer extends Timer {
        final int maxRetries;
        String deviceUuid;
        /**
         * Incremented once per tick, on the Timer thread only.
         */
        AtomicInteger retryCounter;

        public ResetStatusTimer(String uuid) {
            maxRetries = 3;
            retryCounter = new AtomicInteger(0);
            deviceUuid = uuid;
        }

        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The ticks run on the Timer's own background thread. Inside run(), cancel()
                    // resolves to the TimerTask's method and stops further ticks of this task; the
                    // Timer itself is cancelled after it.
                    int count = retryCounter.addAndGet(1);
                    if (count >= maxRetries) {
                        cancel();
                        ResetStatusTimer.this.cancel();
                        dismissLoadingView();
                        // The fragment may be detached by the last tick, so getActivity can return
                        // null.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        WAApplication.deviceManager.refreshDevice(deviceUuid);
                    }
                }
            }, 0, 3000);
        }
    }

    private View cview = null;
    private Resources mResources = WAApplication.instance.getResources();
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; RenameCallback uses it to delay the rename update.
     */
    Handler uiHandler = new Handler();

    /**
     * Shared by reference with mAdapter and changed in place by RenameUpdateTask, so a row change
     * shows once the adapter is notified.
     */
    List<SettingInfoItem> mCurrList = new ArrayList<SettingInfoItem>();
    SettingInfoAdapter mAdapter = null;

    private View vheaderView;
    private Button btnBack;
    private Button btnMore;
    TextView tvTitle;
    private ListView listView;
    private DeviceItem mDeviceItem;

    /**
     * Fetches the Alexa profile for the device; a null or non-AlexaProfileInfo result is ignored,
     * a profile missing any of name, client id, secret or url shows the time-out toast, and a
     * complete one opens FragAmazonAlexaLogin in R.id.vframe with the device and profile.
     */
    private void clickAmazon(final DeviceItem item) {
        AlexaAccountApi.getProfileInfo(item, new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    return ;
                }
                if (!(o instanceof AlexaProfileInfo)) {
                    return;
                }
                AlexaProfileInfo alexaProfileInfo = (AlexaProfileInfo) o;
                if (TextUtils.isEmpty(alexaProfileInfo.name)
                        || TextUtils.isEmpty(alexaProfileInfo.client_id)
                        || TextUtils.isEmpty(alexaProfileInfo.client_secert)
                        || TextUtils.isEmpty(alexaProfileInfo.url)) {
                    Toast.makeText(getActivity(), ResourceUtils.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                    return;
                }
                FragAmazonAlexaLogin frag = new FragAmazonAlexaLogin();
                DataInfo info = new DataInfo();
                info.deviceItem = item;
                info.frameId = R.id.vframe;
                frag.setDataInfo(info);
                frag.setFromDeviceSetting(true);
                frag.setProfileInfo(alexaProfileInfo);
                FragmentNavigator.addFragment(getActivity(), R.id.vframe, frag, false);
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(getActivity(), ResourceUtils.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }
        });
        return;
    }

    /**
     * Rows are added in a fixed order: name, Alexa account (only when AppConfig.alexaEnabled),
     * factory reset, firmware update. Their titles also serve as the keys the click handler in
     * bindSlots compares against.
     */
    private void initList() {
        if(mCurrList==null) mCurrList = new ArrayList<SettingInfoItem>();
        if(mDeviceItem==null) return ;

        SettingInfoItem item = new SettingInfoItem();
        item.strTitle = ResourceUtils.getString("devicelist_Speaker_Name");
        // The name row shows Name, falling back to ssidName when Name is blank.
        if(!StringUtils.isBlank(mDeviceItem.Name))
        {
            item.strContent = mDeviceItem.Name;
        }
        else{
            item.strContent = mDeviceItem.ssidName;
        }
        item.iTitleColor = mResources.getColor(R.color.radionet_gray);
        item.iContentColor = mResources.getColor(R.color.vol_gray);
        mCurrList.add(item);

        // A device whose pendSlave is "slave" gets only the name row.
        if(mDeviceItem.pendSlave.equals("slave")) return;

        if (AppConfig.alexaEnabled){
            SettingInfoItem item2 = new SettingInfoItem();
            item2.strTitle = ResourceUtils.getString("Alexa_Account");
            item2.strContent = "";
            item2.iTitleColor = mResources.getColor(R.color.radionet_gray);
            mCurrList.add(item2);
        }

        SettingInfoItem item3 = new SettingInfoItem();
        item3.strTitle = ResourceUtils.getString("Factory_Reset");
        item3.strContent = "";
        item3.iTitleColor = mResources.getColor(R.color.radionet_gray);
        mCurrList.add(item3);

        // The firmware row appears when the update flag is 1 or a backup build is reported, and
        // only if firmware is non-null; its text is the localized Version label, a space, the
        // formatted version and ".mcu_ver" when mcu_ver is not blank.
        if(mDeviceItem.devInfoExt.getVerUpdateFlag() == 1 || mDeviceItem.devStatus.isBuildBackup())
        {
            String firmware = mDeviceItem.devStatus.firmware;
            if (firmware != null) {
                String version = FirmwareNameHelper.formatVersion(firmware);
                String mcu_ver = mDeviceItem.devStatus.mcu_ver;
                SettingInfoItem item4 = new SettingInfoItem();
                item4.strTitle = ResourceUtils.getString("Firmware_Update");
                item4.strContent = ResourceUtils.getString("Version") + " " + version + ((StringUtils.isBlank(mcu_ver))?"":("."+mcu_ver));
                item4.iTitleColor = mResources.getColor(R.color.radionet_gray);
                mCurrList.add(item4);
            }
        }
    }

    /**
     * Offers the preset names from the string array as alias choices. Example: current name
     * "Kitchen" and presets resolving to "Office", "Kitchen", "Bedroom" give "Kitchen", "Bedroom",
     * "Office", with only "Kitchen" selected. The preset equal to the current name is dropped
     * before sorting, so that name appears once, at the top.
     */
    private void showEditAliasDialog(final SettingInfoItem item) {
        if (mDeviceItem == null) return;

        String aliasName = mDeviceItem.Name;
        if (TextUtils.isEmpty(aliasName)) aliasName = mDeviceItem.ssidName;

        List<SelectableItem> aliases;
        String[] nameKeys = ResourceUtils.getStringArray("devicemanage_devicerename_list_002");
        List<String> deviceNameList = new ArrayList<String>();
        for (int i = 0; i < nameKeys.length; i++) {
            if (!ResourceUtils.getString(nameKeys[i]).equals(aliasName))
                deviceNameList.add(ResourceUtils.getString(nameKeys[i]));
        }

        // Natural String order, so comparison is case-sensitive and uppercase letters sort before
        // lowercase ones.
        Collections.sort(deviceNameList, new Comparator<String>() {
            public int compareStrings(String first, String second) {
                return first.compareTo(second);
            }
            @Override
            public int compare(String first, String second) {
                return compareStrings(first, second);
            }
        });

        // the current name always comes first and is preselected
        deviceNameList.add(0, aliasName);

        aliases = new ArrayList<>();
        for (int i = 0; i < deviceNameList.size(); i++) {
            if(i == 0)
                aliases.add(new SelectableItem(deviceNameList.get(i), true));
            else
                aliases.add(new SelectableItem(deviceNameList.get(i), false));
        }

        DeviceAliasDialog dlg = new DeviceAliasDialog(getActivity(), aliases);
        dlg.setAliasText(aliasName);
        dlg.setTitle(ResourceUtils.getString("Name_your_speaker"));
        dlg.setConfirmText(ResourceUtils.getString("content_Confirm"));
        dlg.setAliasTextColor(mResources.getColor(R.color.gray));
        dlg.setCallback(new RenameCallback(this, item));
        dlg.show();
    }

    /**
     * The reset request is sent from onConfirm; onCancel only closes the dialog.
     */
    private void showFactoryDialog() {
        final NoticeDialog noticeDialog = new NoticeDialog(getActivity());

        String leftBtn = ResourceUtils.getString("adddevice_Cancel");
        String rightBtn = ResourceUtils.getString("devicelist_Done");
        // Both button labels are shown in upper case.
        noticeDialog.setButtonTexts(leftBtn.toUpperCase(), rightBtn.toUpperCase());

        String tipStr = ResourceUtils.getString("Are you sure you want to restore this speaker to factory settings?");
        noticeDialog.setDescription(tipStr);
        int imgResId = ResourceIds.getResourceId("devicemanage_devicelist_fabriq_026");
        noticeDialog.setIconResource(imgResId);
        noticeDialog.setListener(new NoticeDialog.NoticeListener() {
            @Override
            public void onCancel(Dialog dialog) {
                noticeDialog.dismiss();
            }
            @Override
            public void onConfirm(Dialog dialog) {
                noticeDialog.dismiss();
                // Uses the device selected in the application at confirm time, not mDeviceItem;
                // with none selected the dialog just closes.
                final DeviceItem item = WAApplication.instance.selectedDevice;
                if (item == null) {
                    return;
                }
                final String uuid = item.uuid;
                showLoadingView();
                // The loading view stays up during the request; an error only hides it and leaves
                // the screen open, while success hands over to the polling timer, which hides it
                // and finishes the activity.
                DeviceSettingAction.getOutputConfig(item, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        FragFabriqDevSettingInfo.ResetStatusTimer timer = new FragFabriqDevSettingInfo.ResetStatusTimer(uuid);
                        timer.startPolling();
                    }
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        dismissLoadingView();
                    }
                });
            }
        });
        noticeDialog.show();
    }

    /**
     * Only closes the activity; nothing else is started here.
     */
    private void updateFirmware() {
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    private void updateThemeFabriq()
    {
        if(vheaderView != null) vheaderView.setBackgroundColor(mResources.getColor(R.color.black));
        tvTitle.setTextColor(mResources.getColor(R.color.white));
        cview.setBackgroundColor(mResources.getColor(R.color.white));
        ResourceUtils.applyBackButtonTheme(btnBack);
    }

    public void bindSlots() {

        if(btnBack!=null){
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().finish();
                }
            });
        }

        mAdapter.setItemClickListener(new SettingInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Compares the row's title with each localized title in turn; a row matching none
                // of them does nothing.
                SettingInfoItem item = mCurrList.get(position);
                if(item.strTitle.equals(ResourceUtils.getString("devicelist_Speaker_Name")))
                {
                    showEditAliasDialog(item);
                }
                else if(item.strTitle.equals(ResourceUtils.getString("Alexa_Account")))
                {
                    clickAmazon(mDeviceItem);
                }
                else if(item.strTitle.equals(ResourceUtils.getString("Factory_Reset")))
                {
                    showFactoryDialog();
                }
                else if(item.strTitle.equals(ResourceUtils.getString("Firmware_Update")))
                {
                    updateFirmware();
                }
            }
        });
    }

    public void initUtils() {
    }

    public void initView() {
        // Without a selected device no views are looked up and no list is built.
        if(mDeviceItem==null) return ;

        vheaderView = cview.findViewById(R.id.vheader);
        btnBack =  (Button) cview.findViewById(R.id.vback);
        btnMore =  (Button) cview.findViewById(R.id.vmore);
        tvTitle = (TextView) cview.findViewById(R.id.vtitle);
        listView = (ListView) cview.findViewById(R.id.vlist);

        String title_text = mDeviceItem.Name;
        String objName = StringUtils.isBlank(title_text)?(mDeviceItem.ssidName):title_text;
        tvTitle.setText(objName);

        // The adapter receives mCurrList itself, filled by initList just before.
        mAdapter = new SettingInfoAdapter(getActivity());
        initList();
        mAdapter.setItems(mCurrList);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device is captured once here; later changes to selectedDevice do not reach this
        // screen's list.
        mDeviceItem = WAApplication.instance.selectedDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; initView, bindSlots and initUtils run on every
        // onCreateView.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_fabriq_dev_setting_info, null);
        }

        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
