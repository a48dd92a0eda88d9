/*
 * Shows a device settings screen for the selected device with rename, factory reset and Alexa
 * sign-in or sign-out actions. onCreateView finds the views, wires clicks and fills in theme text
 * and images, and each onResume queries the Alexa login status again. Network callbacks report
 * through the handler, which sets the sign-out label and description text and shares the loggedIn
 * flag that decides what a sign-out click does. A confirmed factory reset sends one device request
 * and then runs a short timer that removes the device by uuid before closing the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.dossoraf;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.view.dlg.DeviceAliasDialog;
import com.galsaza.view.dlg.NoticeDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import alexa.AlexaAccountApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

import app.net.retry.ResponseCallback;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

import dk.SelectableItem;

public class DevSettingDossOraFrag extends FragEasyLinkBackBase implements View.OnClickListener {
    private View rootView = null;
    private View headerView;
    private Button backButton;
    private TextView titleView;
    private RelativeLayout settingsLayout;
    private TextView nameView;
    private TextView resetView;
    private TextView signOutView;
    private ImageView writeNameImage,settingImage;
    private TextView contentView;


    /**
     * Set only by fetchAlexaStatus callbacks; while true a sign-out click logs out, otherwise it
     * starts the Alexa login flow.
     */
    private boolean loggedIn = false;
    private DeviceItem deviceItem;
    private Resources resources = WAApplication.instance.getResources();
    /**
     * Created on the fragment's thread, so network callbacks post here to change views; what 0
     * shows the not-logged-in texts and what 1 shows the logged-in ones, and any other value is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == 0) {
                signOutView.setText(ResourceUtils.getString("fabriq_txt_053"));
                contentView.setText(ResourceUtils.getString("doss_dev_setting_content_002"));
            } else if (msg.what == 1) {
                signOutView.setText(ResourceUtils.getString("alexa_Sign_Out").toUpperCase());
                // The format fills the description's placeholder with an empty string.
                contentView.setText(String.format(ResourceUtils.getContextString(WAApplication.instance, 0, "doss_dev_setting_content_001"), ""));
            }
        }
    };

    /**
     * Needs initView to have run first, since every listener target is found there.
     */
    public void bindSlots() {
        backButton.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        signOutView.setOnClickListener(this);
        resetView.setOnClickListener(this);
    }

    public void initUtils() {
        // Depends on initView having set deviceItem and the title, name and image views.
        updateTheme();
    }

    public void initView() {
        // Taken once per view creation, so a device selected later is not picked up here; the
        // factory reset confirm reads selectedDevice again instead.
        deviceItem = WAApplication.instance.selectedDevice;
        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.dev_setting_layoutB);
        nameView = (TextView) rootView.findViewById(R.id.txt_dev_setting_dossora_name);
        writeNameImage = (ImageView) rootView.findViewById(R.id.img_write_name);
        settingImage = (ImageView) rootView.findViewById(R.id.img_setting);
        contentView = (TextView) rootView.findViewById(R.id.txt_dev_setting_dossora_content);
        signOutView = (TextView) rootView.findViewById(R.id.vtxt_signOut);
        resetView = (TextView) rootView.findViewById(R.id.vtxt_reset);

        // These are placeholder texts: updateTheme overwrites the name straight after, and the
        // status handler overwrites the sign-out label.
        nameView.setText(ResourceUtils.getString("adddevice_UH_OH_"));
        resetView.setText(ResourceUtils.getString("FACTORY RESET"));
        signOutView.setText(ResourceUtils.getString("LOG IN"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vback:
                if (getActivity() == null) return;
                getActivity().finish();
                break;
            case R.id.dev_setting_layoutB:
                showRenameDialog();
                break;
            case R.id.vtxt_reset:
                showFactoryDialog();
                break;
            case R.id.vtxt_signOut:
                // The same view logs out or starts login depending on the last status fetched;
                // before the first status reply loggedIn is false, so a click starts login.
                if (loggedIn) {
                    logOutAlexa(deviceItem);
                } else {
                    checkAlexaLogin(deviceItem);
                }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dev_setting_dossora_frag, container, false);
        // Order matters: initView finds the views and sets deviceItem, which bindSlots and
        // initUtils then use.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the Alexa login or ready pages refreshes the
        // label and loggedIn.
        fetchAlexaStatus();
    }

    public void updateTheme() {
        titleView.setText(ResourceUtils.getString("DASHBOARD"));
        String name = deviceItem.Name;
        // A null, empty or whitespace-only name falls back to the network name.
        if(StringUtils.isBlank(name))
            name = deviceItem.ssidName;
        nameView.setText(name);
        Drawable drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
        settingImage.setImageDrawable(drawable);

        drawable = ResourceUtils.getDrawable(WAApplication.instance,0,"devicemanage_devicelist_fabriq_024_default");
        writeNameImage.setImageDrawable(drawable);

    }

    /**
     * 重命名
     */
    private void showRenameDialog() {

        // The list of choices is built from the current name plus each name resolved from the
        // devicerename array, skipping any entry equal to the current name.
        final DeviceItem device = deviceItem;
        if (device == null) return;
        String name = device.Name;
        if (TextUtils.isEmpty(name)) {
            name = deviceItem.ssidName;
        }

        String[] names = ResourceUtils.getStringArray("devicemanage_devicerename_list_002");
        final List<String> aliasNames = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (!ResourceUtils.getString(names[i]).equals(name)) {
                aliasNames.add(ResourceUtils.getString(names[i]));
            }
        }
        // Example: current name "Kitchen" and resolved names Office, Kitchen, Bedroom give
        // Bedroom, Office after filtering and sorting, then Kitchen is inserted at index 0.
        Collections.sort(aliasNames, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        aliasNames.add(0, name);
        final List<SelectableItem> selectableItems = new ArrayList<>();
        for (int i = 0; i < aliasNames.size(); i++) {
            // Only index 0, the current name, starts selected.
            selectableItems.add(i == 0 ? new SelectableItem(aliasNames.get(i), true) : new SelectableItem(aliasNames.get(i), false));
        }
        DeviceAliasDialog dlg = new DeviceAliasDialog(getActivity(), selectableItems);
        dlg.setAliasText(name);
        dlg.setTitle(ResourceUtils.getString("Name_your_speaker"));
        dlg.setConfirmText(ResourceUtils.getString("content_Confirm"));
        dlg.setAliasTextColor(resources.getColor(R.color.gray));
        dlg.setCallback(new DeviceAliasDialog.AliasCallback() {
            @Override
            public void onAliasChanged(final String alias) {
                // The label changes only on screen and after a 2000 ms delay; this callback does
                // not send the new alias anywhere.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        nameView.setText(alias);
                    }
                }, 2000);
            }
        });
        dlg.show();
    }

    private void showFactoryDialog() {
        final NoticeDialog noticeDialog = new NoticeDialog(getActivity());
        noticeDialog.setButtonTexts(ResourceUtils.getString("adddevice_Cancel").toUpperCase(), ResourceUtils.getString("devicelist_Done").toUpperCase());
        noticeDialog.setDescription(ResourceUtils.getString("Are you sure you want to restore this speaker to factory settings?"));
        noticeDialog.setIconResource(ResourceIds.getResId("devicemanage_devicelist_fabriq_026"));
        noticeDialog.setListener(new NoticeDialog.NoticeListener() {
            @Override
            public void onCancel(Dialog dialog) {
                noticeDialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                noticeDialog.dismiss();
                // The device is read at confirm time from the application, not from the deviceItem
                // field.
                final DeviceItem device = WAApplication.instance.selectedDevice;
                if (device == null) return;
                final String uuid = device.uuid;
                showLoadingView();
                // The loading view stays up on success until the timer's last tick dismisses it;
                // on failure it is dismissed at once and nothing else happens.
                DeviceSettingAction.getOutputConfig(device, new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        dismissLoadingView();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        new FactoryResetTimer(uuid).start();
                    }
                });

            }
        });
        noticeDialog.show();
    }

    /**
     * A timer that ticks at once and then every 3 seconds on its own background thread: ticks 1
     * and 2 remove the device by uuid, and tick 3, about 6 seconds in, stops the timer, dismisses
     * loading and finishes the activity.
     */
    private final class FactoryResetTimer extends Timer {
        String uuid;
        final int maxTicks = 3;
        /**
         * Atomic counter read and increased once per run; with maxTicks 3, the values 1 and 2 take
         * the removal branch and 3 takes the stop branch.
         */
        AtomicInteger tickCount = new AtomicInteger(0);

        public FactoryResetTimer(String uuid) {
            super();
            this.uuid = uuid;
        }

        public void start() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int ticks = tickCount.addAndGet(1);
                    if (ticks >= maxTicks) {
                        // Inside the anonymous task this cancel() is TimerTask.cancel(), so it
                        // stops further runs of this task; the Timer itself is cancelled next.
                        cancel();
                        FactoryResetTimer.this.cancel();
                        dismissLoadingView();
                        if (getActivity() != null) {
                            // Checked because the fragment may already be detached by the third
                            // tick, when getActivity returns null.
                            getActivity().finish();
                        }
                    } else {
                        // Called twice, once on each of the first two ticks, with the uuid
                        // captured when the reset was confirmed.
                        WAApplication.deviceManager.onDeviceRemovedByUuid(uuid);
                    }
                }
            }, 0, 3 * 1000);
        }
    }

    /**
     * Alexa状态查询
     */
    private void fetchAlexaStatus() {
        // Both callbacks dismiss the loading view before posting the status to the handler.
        showLoadingView();
        AlexaAccountApi.queryLoginStatus(deviceItem, "ALEXA", new AlexaAccountApi.AlexaLoginCallback() {

            @Override
            public void onFailure(int error, Exception e) {
                dismissLoadingView();
                // Any query failure is shown as logged out.
                loggedIn = false;
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(AmazonLoginInfo loginInfo) {
                dismissLoadingView();
                if (handler == null) return;
                Message msg = Message.obtain();
                // A reply that is neither "login" nor "not login" leaves loggedIn unchanged but
                // still sends what 0, since Message.obtain starts with what set to 0, so the
                // not-logged-in texts appear; a null msg field would throw here.
                if (loginInfo.msg.equals("login")) {
                    msg.what = 1;
                    loggedIn = true;
                } else if (loginInfo.msg.equals("not login")) {
                    msg.what = 0;
                    loggedIn = false;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Alexa退出登录
     */
    private void logOutAlexa(final DeviceItem device) {

        // On failure a tip dialog shows the fixed text "Code = -1002" and the loading view is
        // dismissed.
        showLoadingView();
        AlexaAccountApi.logOut(device, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                Logger2.e("AMAZON-ALEXA", "alexaLogOut onFailure ");
                WAApplication.instance.showDialogTip(DevSettingDossOraFrag.this.getActivity(), true, "Code = -1002");
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Object o) {
                Logger2.e("AMAZON-ALEXA", "alexaLogOut success");
                dismissLoadingView();
                if (handler == null) return;
                // Posted so the fragment swap runs on the handler's thread rather than the
                // callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        FragAmazonAlexaReadyInfo fragment = new FragAmazonAlexaReadyInfo();
                        DataInfo dataInfo = new DataInfo();
                        dataInfo.deviceItem = device;
                        dataInfo.frameId = R.id.vframe;
                        fragment.setDataInfo(dataInfo);
                        // Replaces the content of vframe with the ready-info page for this device
                        // and then pops all fragments; the cast requires the host activity to be a
                        // MusicContentPagersActivity.
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragment, false);
                        ((MusicContentPagersActivity) getActivity()).popAllFragments();
                    }
                });
            }
        });
    }

    /**
     * Alexa登录
     */
    private void checkAlexaLogin(DeviceItem device) {
        // Unlike status and logout, no loading view is shown while the profile is fetched.
        AlexaAccountApi.fetchAlexaProfile(device, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // Both checks keep the toast from running without an activity; resources is set
                // when the fragment is built, so that check matters only if it was cleared.
                if (getActivity() == null) return;
                if (resources == null) return;
                Toast.makeText(getActivity(), ResourceUtils.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                if (o == null) return;
                if (!(o instanceof AlexaProfileInfo)) return;
                AlexaProfileInfo alexaProfileInfo = (AlexaProfileInfo) o;
                // The profile is usable only when name, client_id, client_secert and url are all
                // non-empty; otherwise the same time-out toast as a failure is shown.
                if ((TextUtils.isEmpty(alexaProfileInfo.name) || TextUtils.isEmpty(alexaProfileInfo.client_id) || TextUtils.isEmpty(alexaProfileInfo.client_secert)
                        || TextUtils.isEmpty(alexaProfileInfo.url))) {
                    Toast.makeText(getActivity(), ResourceUtils.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                    return;
                }

                FragAmazonAlexaLogin fragment = new FragAmazonAlexaLogin();
                DataInfo dataInfo = new DataInfo();
                dataInfo.deviceItem = device;
                dataInfo.frameId = R.id.vframe;
                fragment.setDataInfo(dataInfo);
                // Marks the login page as opened from device settings and hands it the fetched
                // profile.
                fragment.setFromDeviceSetting(true);
                fragment.setProfileInfo(alexaProfileInfo);
                // Added on top of vframe rather than replacing it, so this settings screen stays
                // underneath and resumes with a fresh status fetch when the login page closes.
                FragmentNavigator.addFragment(getActivity(), R.id.vframe, fragment, false);
            }
        });
    }
}
