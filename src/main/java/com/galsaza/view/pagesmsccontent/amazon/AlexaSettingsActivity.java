/*
 * Builds an Alexa settings screen for one device and keeps its rows in step with what the device
 * reports. The device comes from the static setDevice, which must be called before launch.
 * initViews builds every possible row into items, hides the list, shows a loading overlay and
 * starts several asynchronous queries. Their callbacks change rows in place by SETTINGITEM_ID and
 * call updateItemsValues, which waits until completedCount reaches expectedCount before it hides
 * the loading and queues a refresh. The handler's refresh gives the adapter only the rows flagged
 * visible, and switch or click listeners send set requests whose callbacks confirm or undo the
 * row's checked state.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.AlexaSettingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.model.alexa.AlexaSettingItem;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.utils.DateFormatUtils;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.AlexaLanListener;
import com.galsaza.view.dlg.AlexaLanguageDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;

import alexa.AlexaAccountApi;
import app.device.command.BTCommandUrls;
import config.AppConfig;
import config.ThemeColors;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.statusbar.StatusBarUtils;
import pin.AccessPinMessages;
import app.thread.MainHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaSettingsActivity extends LoadingActivity {

    private final static String TAG = "AMAZON-ALEXA";
    /**
     * Only message code the handler reacts to; every refresh path sends it as an empty message.
     */
    private final static int SETTING_REFRESH_LIST = 0x00;

    private Button backButton, moreButton;
    private TextView titleView;
    View headerView, contentView;
    RecyclerView recyclerView;
    AlexaLanguageDialog dialog;
    /**
     * Holds every row built for this device, hidden ones included; rows are found by id and
     * changed in place, and the adapter gets a filtered copy.
     */
    List<AlexaSettingItem> items = new ArrayList<AlexaSettingItem>();
    /**
     * Static, so it is shared by every instance of this screen; setDevice fills it before launch
     * and onDestroy clears it.
     */
    private static DeviceItem currentDevice;
    AlexaSettingAdapter adapter = null;
    /**
     * Stays "-1" until the device reply is read; the soft mute switch treats anything other than
     * "1" as off, so a toggle before loading sends "1".
     */
    String softMuteState = "-1";
    /**
     * Same rule as softMuteState: "-1" until loaded, and a toggle sends "0" only when this is
     * exactly "1".
     */
    String avsMusicState = "-1";
    String unusedText = "";
    String alexaSound = "";
    String language = "";
    String otherText = "";
    /**
     * Holds the have_prompt value, or -1 before it is read; the switch sends (state + 1) % 2, so
     * -1 sends 0, 0 sends 1 and 1 sends 0.
     */
    int requestSoundState = -1;
    /**
     * Together with expectedCount this gates updateItemsValues; load callbacks raise it before
     * calling that method.
     */
    private int completedCount = 0;
    private int expectedCount = 0;


    /**
     * Built with the no-argument Handler, so it uses the looper of the thread that creates the
     * activity, and adapter changes happen there whoever posts the message.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SETTING_REFRESH_LIST) {
                if (adapter != null) {
                    // The list has been GONE since initViews, so the first refresh is what shows
                    // it, already filtered.
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // This local shadows the field: the adapter gets a new list of visible rows,
                    // and the field keeps all rows so hidden ones can reappear later.
                    List<AlexaSettingItem> items = getVisibleItems();
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    };

    /**
     * Does nothing until the count reaches the target; with expectedCount 4, the first three
     * callbacks return at once and the fourth runs the body.
     */
    private void updateItemsValues() {
        if (completedCount >= expectedCount) {
            // Clamping keeps later single reloads working: a language reload after a set raises
            // the count from 4 to 5, which passes the gate again and reruns this body.
            completedCount = expectedCount;
            hideLoading(); // Dismiss loading
            Logger2.e(TAG, "AlexaSettingsActivity:updateItemsValues++");
            // An empty language, from no reply or an "unknown command" reply, leaves the language
            // row disabled with a blank description.
            if (!TextUtils.isEmpty(language)) {
                setLanguageItem(true, language);
            } else {
                setLanguageItem(false, "");
            }
            // Each refresh helper queues a SETTING_REFRESH_LIST message if its row exists, so one
            // pass can queue several full rebuilds of the visible list.
            refreshRequestSoundItem();
            refreshItem(AlexaSettingItem.SETTINGITEM_ID.ID_ENABLE_SKILL);
            refreshSoftMuteItem();
            refreshAvsMusicItem();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alexa_settings_layout);
        // initViews creates the adapter that bindListeners attaches to, so this order must stay;
        // applyTheme runs last so its backgrounds replace those set in initPageView.
        initViews();
        bindListeners();
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static device means the next launch needs a fresh setDevice call.
        if (currentDevice != null)
            currentDevice = null;
        // Drops queued refresh messages and any pending delayed finish from the beta switch, so
        // none of them runs after the screen is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainHandler.INSTANCE.log("Amazon Alexa Settings");
        StatusBarUtils.setupStatusBar(this);
    }

    public void initViews() {
        // The content view comes from a different R class than the other views.
        contentView = findViewById(com.zentalia.lpmsdbkit.R.id.content);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        moreButton = (Button) findViewById(R.id.vmore);
        // INVISIBLE, not GONE, so the more button still takes up its place in the header.
        moreButton.setVisibility(View.INVISIBLE);
        ViewUtils.setText(titleView, ResourceUtils.getString("devicelist_AMAZON_ALEXA_SETTINGS"), Typeface.NORMAL);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // initPageView uses titleView without a null check, so the view lookups above must run
        // first.
        this.initPageView(contentView);
        if (AppConfig.transformTitleText) {
            String string = titleView.getText().toString();
            titleView.setText(ResourceUtils.transformText(string));
        }

        // Setup items
        adapter = new AlexaSettingAdapter(this);
        // The adapter starts with the full list, but the list view is hidden below until the first
        // filtered refresh replaces it.
        adapter.setItems(buildSettingItems());
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        // The divider drawable is a plain color; DividerItemDecoration takes its thickness from
        // the drawable's intrinsic size.
        ColorDrawable dialColor = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_9B9B9B));
        divider.setDrawable(dialColor);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.GONE);

        // Starts the queries from onCreate; without a device set beforehand, every loader returns
        // before sending any request.
        loadAllSettings();
    }

    /**
     * Runs after initPageView, so the white background here replaces the color set there, and a
     * custom theme then replaces it with a solid color or the launch image.
     */
    public void applyTheme() {
        StatusBarUtils.setStatusBarPadding(contentView, true);
        contentView.setBackgroundColor(Color.WHITE);
        if (AppConfig.customThemeEnabled) {
            if (titleView != null) {
                titleView.setTextColor(ThemeColors.titleTextColor);
            }
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
            }

            Drawable dra = null;
            if (AppConfig.solidColorBackground) {
                dra = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                // Used only when custom theming is on and solid backgrounds are off.
                dra = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (dra != null) {
                contentView.setBackground(dra);
            }
        }
    }

    public void bindListeners() {
        // Back only closes this screen; nothing is saved on exit, since every change is sent when
        // the switch is toggled.
        backButton.setOnClickListener((view) -> onBackClicked(view));

        adapter.setSwitchListener(new AlexaSettingAdapter.OnSettingSwitchListener() {
            @Override
            public void onSwitchChanged(int position, AlexaSettingItem item) {


                // The value sent is worked out from requestSoundState, not from the switch, and
                // the row first copies the switch's new state; the request callback then confirms
                // or undoes it.
                if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND) {
                    setRequestSound((requestSoundState + 1) % 2);
                    setRequestSoundChecked(item.isInChecked());

                } else if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_VOICE_CONTROL) {
                    // Sends the new state and at once updates the row's description and check
                    // without waiting for the reply.
                    setVoiceControl(item.isInChecked());
                    setVoiceControlItem(item.isInChecked());
                } else if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_ALEXA_ENABLE_BETA) {
                    setAlexaEnableBeta(item.isInChecked());
                    setAlexaEnableBetaChecked(item.isInChecked());
                } else if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_SOFT_MUTE) {
                    // "1" flips to "0", and any other stored value, including the initial "-1",
                    // sends "1".
                    if (softMuteState.equals("1")) {
                        setSoftMute("0");
                    } else {
                        setSoftMute("1");
                    }
                    setSoftMuteChecked(item.isInChecked());
                } else if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_AVS_MUSIC) {
                    // Same flip rule as soft mute, applied to the stored HD music state.
                    if (avsMusicState.equals("1")) {
                        setAvsMusicHdEnable("0");
                    } else {
                        setAvsMusicHdEnable("1");
                    }
                    setAvsMusicChecked(item.isInChecked());
                }
            }
        });

        adapter.setItemListener(new AlexaSettingAdapter.OnSettingItemClickListener() {
            @Override
            public void onItemClicked(int position, AlexaSettingItem item) {
                AlexaSettingItem.SETTINGITEM_ID id = item.getId();
                if (id == AlexaSettingItem.SETTINGITEM_ID.ID_LAN) {
                    // With both cloud and language-lock flags on, tapping the language row does
                    // nothing.
                    if (AppConfig.alexaCloudEnabled && AppConfig.alexaLanguageLocked) {
                        return;
                    }
                    showLanguageDialog();
                } else if (id == AlexaSettingItem.SETTINGITEM_ID.ID_ENABLE_SKILL) {
                    // Opens the account login screen with the device and flags in extras, so it
                    // knows it was started from these settings.
                    Intent intent = new Intent(AlexaSettingsActivity.this, AccountLoginActivity.class);
                    intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
                    intent.putExtra("IOT_CURRENT_DEVICE", currentDevice);
                    intent.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                    startActivity(intent);
                } else if (id == AlexaSettingItem.SETTINGITEM_ID.ID_DEVICE_LIST) {
                    Intent intent;
                    // The device list screen gets its device through a static setter, not through
                    // the intent.
                    CloudDeviceListActivity.setPendingDevice(currentDevice);

                    intent = new Intent(AlexaSettingsActivity.this,
                            CloudDeviceListActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Appends to the field instead of replacing it, so it is meant to run once; a second call
     * would add rows with the same ids, and the lookups would only ever find the first.
     */
    private List<AlexaSettingItem> buildSettingItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        AlexaSettingItem item1 = new AlexaSettingItem();
        item1.setTitle(ResourceUtils.getString("alexa_Choose_Alexa_Language"));
        item1.setDesc("");
        // The language row starts disabled; updateItemsValues enables it once a language name is
        // known.
        item1.setInEnable(false);
        item1.setbVisible(true);
        item1.setId(AlexaSettingItem.SETTINGITEM_ID.ID_LAN);
        // Type 1 is used here for rows with no checked state, and type 2 for the switch rows
        // below.
        item1.setType(1);
        items.add(item1);


        AlexaSettingItem item2 = new AlexaSettingItem();
        item2.setTitle(ResourceUtils.getString("alexa_Request_Sounds"));
        item2.setDesc(ResourceUtils.getString("alexa_Play_a_sound_when_you_say_something_to_Alexa"));
        item2.setInEnable(false);
        item2.setInChecked(false);
        // Hidden until applyAlexaSoundStatus decides from the device reply whether to show it.
        item2.setbVisible(false);
        item2.setId(AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
        item2.setType(2);
        items.add(item2);


        // The skill and device list rows exist only with the cloud flag and start hidden;
        // loadAlexaStatus can make them visible.
        if (AppConfig.alexaCloudEnabled) {
            AlexaSettingItem item5 = new AlexaSettingItem();
            item5.setTitle("Link Skill");
            item5.setDesc("");
            item5.setInEnable(false);
            item5.setbVisible(false);
            item5.setId(AlexaSettingItem.SETTINGITEM_ID.ID_ENABLE_SKILL);
            item5.setType(1);
            items.add(item5);

            AlexaSettingItem item7 = new AlexaSettingItem();
            item7.setTitle("Device List");
            item7.setDesc("");
            item7.setInEnable(false);
            item7.setbVisible(false);
            item7.setId(AlexaSettingItem.SETTINGITEM_ID.ID_DEVICE_LIST);
            item7.setType(1);
            items.add(item7);
            //soft mute
            AlexaSettingItem item9 = new AlexaSettingItem();
            item9.setTitle(ResourceUtils.getString("Mute Microphones"));
            item9.setDesc(ResourceUtils.getString("To better protect your privacy, you can also mute the device from the button on the grill."));
            item9.setInEnable(false);
            item9.setInChecked(false);
            item9.setbVisible(true);
            item9.setId(AlexaSettingItem.SETTINGITEM_ID.ID_SOFT_MUTE);
            item9.setType(2);
            // The soft mute row is built either way but only added for projects that pass
            // isSoftMuteProject, so every soft mute lookup below finds nothing on other projects.
            if (currentDevice != null && DeviceProperty.ProjectTypeChecker.isSoftMuteProject(currentDevice.devStatus.project)) {
                items.add(item9);
            }

        }

        if (AppConfig.alexaBetaEnabled) {
            // The beta row is added only when the device status already carries a beta value; it
            // is enabled at once and checked only for exactly "1".
            if (currentDevice != null && !TextUtils.isEmpty(currentDevice.devStatus.alexa_beta_enable)) {
                AlexaSettingItem item12 = new AlexaSettingItem();
                item12.setTitle(ResourceUtils.getString("Alexa Beta Enable"));
                item12.setDesc(ResourceUtils.getString(""));
                item12.setInEnable(true);
                item12.setInChecked(TextUtils.equals(currentDevice.devStatus.alexa_beta_enable, "1") ? true : false);
                item12.setbVisible(true);
                item12.setId(AlexaSettingItem.SETTINGITEM_ID.ID_ALEXA_ENABLE_BETA);
                item12.setType(2);
                items.add(item12);
            }
        }
        // This check reads the app-wide current device, not the device set on this screen, and the
        // row starts visible until loadAvsMusicState decides.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null && DeviceProperty.isMuzoMiniProject(deviceItem.project)) {
            AlexaSettingItem item15 = new AlexaSettingItem();
            item15.setTitle(ResourceUtils.getString("Amazon Music HD/UHD"));
            item15.setDesc(ResourceUtils.getString("When grouping with other echo devices for multi-room music from Alexa, please turn off this option."));
            item15.setInEnable(false);
            item15.setInChecked(false);
            item15.setbVisible(true);
            item15.setId(AlexaSettingItem.SETTINGITEM_ID.ID_AVS_MUSIC);
            item15.setType(2);
            items.add(item15);
        }

        return items;
    }


    private void loadAllSettings() {
        // The whole screen stays behind this overlay until updateItemsValues passes its gate.
        showLoading(ResourceUtils.getString("content_Loading____"));
        // Set before any request starts, so no callback can compare against a target of zero and
        // pass the gate early.
        expectedCount = 4;
        loadAlexaLanguage();
        loadAlexaSound();
        loadAlexaStatus();
        loadSoftMuteState();
        loadAvsMusicState();
    }
    
    /**
     * Apply Alexa sound status from JSON response
     * Determines if Request Sound toggle should be visible based on various conditions
     * @param json JSON response containing hands_free and have_prompt fields
     */
    private void applyAlexaSoundStatus(String json) {
        try {
            // A body that is not a JSON object throws here and lands in the catch, which hides the
            // row.
            JSONObject object = new JSONObject(json);
            boolean handsfree_exist = false;
            boolean have_prompt_exist = false;
            int hands_free = -1;
            if (object.has("hands_free")) {
                handsfree_exist = true;
                hands_free = object.getInt("hands_free");
            }
            if (object.has("have_prompt")) {
                have_prompt_exist = true;
                // Stored before the visibility checks, so the switch's next-value math has the
                // device state even when the row ends up hidden.
                requestSoundState = object.getInt("have_prompt");
            }
            // For MUZO Home projects the row is always hidden, whatever the reply holds.
            if(currentDevice != null && DeviceProperty.isMUZOHomeProject(currentDevice.devStatus.project)){
                setItemVisible(false,AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                return;
            }

            // When an access pin is required, a device that has not passed its pin check keeps the
            // row hidden; with no device set, this check is skipped.
            if (AppConfig.accessPinRequired) {
                if (currentDevice != null) {
                    if (!currentDevice.checkAccessPin) {
                        setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                        return;
                    }
                }
            }


            // With the always-available flag, have_prompt alone shows the row; otherwise
            // hands_free must also be 1. For example, {"hands_free":0,"have_prompt":1} shows it
            // only with the flag on.
            if (AppConfig.requestSoundAlwaysAvailable) {
                if (have_prompt_exist) {
                    setItemVisible(true, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                    setRequestSoundChecked(requestSoundState == 1);
                } else {
                    setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                }
            } else {
                if (handsfree_exist && hands_free == 1) {
                    if (have_prompt_exist) {
                        setItemVisible(true, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                        setRequestSoundChecked(requestSoundState == 1);
                    } else {
                        setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                    }
                } else {
                    setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure, or a field that is not a number, hides the row instead of leaving
            // it in its built state.
            setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
        }
    }

    public static void setDevice(DeviceItem deviceItem) {
        // Must be called before the activity starts; initViews reads this value from onCreate to
        // decide which rows and queries to use.
        AlexaSettingsActivity.currentDevice = deviceItem;
    }

    private void showLanguageDialog() {
        // This check reads currentDevice without a null test, so a device must be set whenever a
        // pin is required.
        if(AppConfig.accessPinRequired){
            if(!currentDevice.checkAccessPin){
                ToastUtils.showLong(AccessPinMessages.pinRequiredMessage);
                return;
            }
        }
        dialog = new AlexaLanguageDialog(this, currentDevice, new AlexaLanListener() {
            @Override
            public void onLanItemSelected(AlexaLanItem item) {

                // A state-0 choice closes the dialog before it is applied; other states leave the
                // dialog open, and setAlexaLanguage ignores state 2.
                if (item.configState == 0) {
                    if (dialog != null)
                        dialog.dismiss();
                }

                setAlexaLanguage(item);
            }
        });
        dialog.show();
    }

    private void setAlexaLanguage(AlexaLanItem item) {
        if (currentDevice == null) {
            return;
        }
        String language = item.language;
        // A state-2 choice sends nothing, and an empty language also skips the request, so the
        // loading overlay is not shown for either.
        if (item.configState == 2) {
            return;
        }

        if (!TextUtils.isEmpty(language)) {
            showLoading(ResourceUtils.getString("adddevice_Setting____"));

            AlexaAccountApi.setAlexaLanguage(currentDevice, language, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    // With the country flag on, success goes on to setAlexaCountry, which keeps
                    // the overlay up until its own reply and then reloads the language.
                    if (AppConfig.alexaCountryEnabled) {
                        setAlexaCountry(item.country);
                    } else {
                        WAApplication.instance.showDialogTip(AlexaSettingsActivity.this, true, ResourceUtils.getString("adddevice_Successfully_Set"));
                        // The reload refreshes the row's description; since the count already
                        // passed the gate, its callback reruns updateItemsValues at once.
                        loadAlexaLanguage();
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    WAApplication.instance.showDialogTip(AlexaSettingsActivity.this, true, ResourceUtils.getString("adddevice_Set_fail"));
                    // On failure the language is reloaded too, so the row shows the device's
                    // actual setting rather than the one that was picked.
                    loadAlexaLanguage();
                    hideLoading();
                }
            });
        }
    }


    void loadAlexaStatus() {
        if (currentDevice == null) {
            return;
        }

        // The count is raised at the top of both callbacks, so this query counts once whichever
        // branch runs after it.
        AlexaAccountApi.getAlexaStatus(currentDevice, "ALEXA", new AlexaAccountApi.AlexaLoginCallback() {
            @Override
            public void onSuccess(AmazonLoginInfo loginInfo) {
                Logger2.e(TAG, "getAlexaStatus:onSuccess:" + loginInfo.msg);
                completedCount++;

                // Only a msg of exactly "login" can show the skill rows; any other status hides
                // them.
                if (loginInfo.msg.equals("login")) {
                    if (AppConfig.alexaCloudEnabled && currentDevice != null) {
                        // Devices whose release is on or before the cutoff keep these rows hidden.
                        // This path runs updateItemsValues and returns, after the count was
                        // taken.
                        boolean bTmp = DateFormatUtils.isDateOnOrBefore(currentDevice.devStatus.release, "20201028");
                        if (bTmp) {
                            updateItemsValues();
                            return;
                        }
                    }
                    // The skill and device list rows need both the MQTT flag and a device
                    // reporting mqtt_support "1"; every other path hides them.
                    if (AppConfig.mqttSkillEnabled && currentDevice != null) {
                        if (TextUtils.equals(currentDevice.devStatus.mqtt_support, "1")) {
                            setItemVisible(true, AlexaSettingItem.SETTINGITEM_ID.ID_ENABLE_SKILL);
                            if (AppConfig.alexaCloudEnabled) {
                                setItemVisible(true, AlexaSettingItem.SETTINGITEM_ID.ID_DEVICE_LIST);
                            }
                        } else {
                            setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_ENABLE_SKILL);
                            if (AppConfig.alexaCloudEnabled) {
                                setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_DEVICE_LIST);
                            }
                        }
                    } else {
                        setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_ENABLE_SKILL);
                        if (AppConfig.alexaCloudEnabled) {
                            setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_DEVICE_LIST);
                        }
                    }
                } else {
                    setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_ENABLE_SKILL);
                    if (AppConfig.alexaCloudEnabled) {
                        setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_DEVICE_LIST);
                    }
                }
                updateItemsValues();
            }

            @Override
            public void onFailed(int arg0, Exception exception) {
                // A failed status query still counts, so it never holds back the gate; the skill
                // rows keep their hidden state from buildSettingItems.
                Logger2.e(TAG, "getAlexaStatus:onFailed:" + exception.getLocalizedMessage());
                completedCount++;
                updateItemsValues();
            }
        });
    }

    private void loadAlexaLanguage() {
        if (currentDevice == null) {
            return;
        }
        AlexaAccountApi.getAlexaLanguage(currentDevice, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // With the country flag, this query does not count by itself; loadAlexaCountry's
                // callback counts once for the language and country pair.
                if (AppConfig.alexaCountryEnabled) {
                    if (response == null) {
                        completedCount++;
                        setLanguageItem(false, "");
                        updateItemsValues();
                        return;
                    }
                    // The language code read here is passed on, and the row's description is set
                    // later from both code and country.
                    String iso = ((ApiResponse) response).body;
                    Logger2.e(TAG, "getAlexaLan:onSuccess:" + iso);
                    loadAlexaCountry(iso);
                } else {
                    // Without the country flag, the count is raised before the null check, so a
                    // null reply still counts once and leaves the row disabled.
                    completedCount++;
                    if (response == null) {
                        setLanguageItem(false, "");
                        updateItemsValues();
                        return;
                    }
                    String data = ((ApiResponse) response).body;
                    Logger2.e(TAG, "getAlexaLan:onSuccess:" + data);
                    // "unknown command" means the device has no language query, so the name stays
                    // blank and the row stays disabled.
                    if (data.equals("unknown command")) {
                        language = "";
                    } else {
                        // Turns the device's language code into the name shown under the row.
                        language = AlexaLanItem.getLanguageName(data);
                    }
                    updateItemsValues();
                }
            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e(TAG, "getAlexaLan:onFailure:" + error.getLocalizedMessage());
                // A failed query counts but keeps the old language value.
                completedCount++;
                updateItemsValues();
            }
        });
    }

    @Override
    protected View getContentView() {
        return contentView;
    }

    void loadAlexaSound() {
        if (currentDevice == null) {
            return;
        }

        AlexaAccountApi.getAlexaSound(currentDevice, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null result goes through onFailure, so it counts exactly once and logs "null".
                if (result == null) {
                    onFailure(null);
                    return;
                }
                completedCount++;

                ApiResponse response = (ApiResponse) result;
                alexaSound = response.body;
                Logger2.e(TAG, "getDeviceAlexaSound onSuccess:" + alexaSound);
                // The row's visibility is settled before updateItemsValues, so the refresh it may
                // queue shows the right rows.
                applyAlexaSoundStatus(alexaSound);
                updateItemsValues();
            }

            @Override
            public void onFailure(Exception exception) {
                Logger2.e(TAG, "getDeviceAlexaSound onFailed:" + exception);
                completedCount++;
                updateItemsValues();
            }
        });
    }

    private void setRequestSound(int status)
    {
        if (currentDevice == null) {
            return;
        }

        String tip = ResourceUtils.getString("alexa_Successfully_Set");
        AlexaAccountApi.setRequestSound(currentDevice, status, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // Storing the confirmed value makes the next toggle flip from the device's real
                // state.
                requestSoundState = status;
                if (status == 0)
                    setRequestSoundChecked(false);
                else if (status == 1) {
                    setRequestSoundChecked(true);
                }

                refreshRequestSoundItem();
                hideLoading();
            }

            @Override
            public void onFailure(Exception error) {
                hideLoading();
                // On failure the row goes back to the opposite of what was asked: a failed request
                // for 1 leaves it unchecked.
                if (status == 0)
                    setRequestSoundChecked(true);
                else if (status == 1) {
                    setRequestSoundChecked(false);
                }
                refreshRequestSoundItem();
            }
        });
    }

    private void setVoiceControl(boolean isCheckedVoiceControl) {
        if (currentDevice == null) {
            return;
        }

        String tip = ResourceUtils.getString("alexa_Successfully_Set");

        // This command goes to the app's selected device, not to currentDevice, and nothing is
        // sent when none is selected.
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            hideLoading();
            return;
        }


        // The command string is built from a name and "1" or "0"; on success the reply is only
        // logged, because the row was already changed by the listener.
        DeviceSettingAction.setYamahaData(deviceItem, BTCommandUrls.buildCommand("voice control", isCheckedVoiceControl ? "1" : "0"),
                new ResponseCallback() {

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        if (error != null)
                            Logger2.e(TAG, "setYamahaData failed:" + error.getMessage());
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        hideLoading();
                        if (result == null) {
                            // A null result is handed to onFailure with a null error, which the
                            // error check there allows for.
                            onFailure(null);
                            return;
                        }
                        String info = ((ApiResponse) result).body;
                        Logger2.e(TAG, "setYamahaData onSuccess:" + info);
                    }
                });
    }

    public void refreshRequestSoundItem() {
        // Posts a full refresh only when a request sound row exists; the message rebuilds every
        // visible row, not just this one.
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item1 = items.get(i);
            if (item1.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND) {
                handler.sendEmptyMessage(SETTING_REFRESH_LIST);
                break;
            }
        }
    }

    private void refreshItem(AlexaSettingItem.SETTINGITEM_ID itemId) {
        // Generic form of the refresh helpers: it queues one refresh if any row has the given id.
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item = items.get(i);
            if (item.getId() == itemId) {
                handler.sendEmptyMessage(SETTING_REFRESH_LIST);
                break;
            }
        }
    }

    private void setRequestSoundChecked(boolean bChecked) {
        // Changes only the model; callers must queue a refresh for the switch to redraw.
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item1 = items.get(i);
            if (item1.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND)) {
                item1.setInChecked(bChecked);
                break;
            }
        }
    }

    /**
     * Besides the check, sets the description to the always-on or sound-bar-only text and queues a
     * refresh, even when no such row is found.
     */
    private void setVoiceControlItem(boolean bChecked) {
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item1 = items.get(i);
            if (item1.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_VOICE_CONTROL)) {
                item1.setInChecked(bChecked);
                if (bChecked) {
                    item1.setDesc(ResourceUtils.getString("alexa_Always_ON"));
                } else {
                    item1.setDesc(ResourceUtils.getString("alexa_ON_only_when_sound_bar_is_ON"));
                }
                break;
            }
        }

        handler.sendEmptyMessage(SETTING_REFRESH_LIST);

    }


    /**
     * Sets whether the language row is enabled and its text, then queues a refresh
     * unconditionally.
     */
    private void setLanguageItem(boolean enable, String desc) {
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item1 = items.get(i);
            if (item1.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_LAN)) {
                item1.setInEnable(enable);
                item1.setDesc(desc);
                break;
            }
        }

        handler.sendEmptyMessage(SETTING_REFRESH_LIST);

    }

    /**
     * Model-only change for the beta row; the screen closes on a successful set, so no refresh is
     * queued.
     */
    private void setAlexaEnableBetaChecked(boolean bChecked) {
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item1 = items.get(i);
            if (item1.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_ALEXA_ENABLE_BETA)) {
                item1.setInChecked(bChecked);
                break;
            }
        }
    }

    /**
     * Sends the beta choice as a 1 or 0 input source value to the selected device; a null device
     * clears the overlay and returns.
     */
    private void setAlexaEnableBeta(boolean bChecked) {
        if (currentDevice == null) {
            return;
        }

        showLoading();
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;

        if (deviceItem == null) {
            hideLoading();
            return;
        }
        DeviceSettingAction.setInputSource(deviceItem, bChecked ? 1 : 0, new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                hideLoading();
                if (error != null)
                    Logger2.e(TAG, "setAmazonAlexaEnableBetaId failed:" + error.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result == null) {
                    onFailure(null);
                    return;
                }
                String info = ((ApiResponse) result).body;
                Logger2.e(TAG, "setAmazonAlexaEnableBetaId onSuccess:" + info);

                // After success the screen waits 3000 ms, then drops the device from the manager
                // by uuid and closes; onDestroy cancels this if the screen goes away first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        WAApplication.deviceManager.onDeviceRemovedByUuid(deviceItem.uuid);
                        finish();
                    }
                }, 3000);

            }
        });

    }


    /**
     * Model-only change; it finds nothing on projects where the soft mute row was never added.
     */
    private void setSoftMuteChecked(boolean bChecked) {
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item = items.get(i);
            if (item.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_SOFT_MUTE)) {
                item.setInChecked(bChecked);
                break;
            }
        }
    }

    /**
     * Queues a refresh only when the soft mute row was added for this project.
     */
    public void refreshSoftMuteItem() {
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item1 = items.get(i);
            if (item1.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_SOFT_MUTE)) {
                handler.sendEmptyMessage(SETTING_REFRESH_LIST);
                break;
            }
        }
    }

    /**
     * Shows the overlay until the reply comes; success stores the value so the next toggle flips
     * from it.
     */
    private void setAvsMusicHdEnable(final String value) {
        if (currentDevice == null) {
            return;
        }
        showLoading();
        DeviceSettingAction.setAvsMusicHdEnable(currentDevice, value, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    onFailure(new Exception("response is null"));
                    return;
                }
                Logger2.e(TAG, "setAvsMusicHDEnable response:" + ((ApiResponse) response).body);
                avsMusicState = value;
                // Only "0" and "1" change the check, and a failure sets the opposite: a failed
                // attempt to turn it on leaves the row unchecked.
                if (avsMusicState.equals("0"))
                    setAvsMusicChecked(false);
                else if (value.equals("1"))
                    setAvsMusicChecked(true);


                refreshAvsMusicItem();
                hideLoading();
            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e(TAG, "setAvsMusicHDEnable e:" + error);
                hideLoading();
                if (value.equals("0"))
                    setAvsMusicChecked(true);
                else if (value.equals("1"))
                    setAvsMusicChecked(false);

                refreshAvsMusicItem();
            }
        });
    }

    /**
     * Replies that are null or "unknown command" go through onFailure, which counts the query and
     * hides the row, since the device does not support it.
     */
    private void loadAvsMusicState() {
        if (currentDevice == null) {
            return;
        }
        DeviceSettingAction.getAvsMusicHdEnable(currentDevice, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);

                if (response == null) {
                    onFailure(new Exception("response is null"));
                    return;
                }

                String avsState = ((ApiResponse) response).body;
                if (avsState.equals("unknown command")) {
                    onFailure(new Exception("unknown command"));
                    return;
                }

                // A valid reply counts and shows the row; only a body of exactly
                // "AvsMusicHDEnable:1" counts as on, so "AvsMusicHDEnable:0" or any other text
                // sets "0".
                completedCount++;
                setItemVisible(true, AlexaSettingItem.SETTINGITEM_ID.ID_AVS_MUSIC);

                if (!TextUtils.isEmpty(avsState) && avsState.equals("AvsMusicHDEnable:1")) {
                    setAvsMusicChecked(true);
                    avsMusicState = "1";
                } else {
                    setAvsMusicChecked(false);
                    avsMusicState = "0";
                }
                Logger2.e(TAG, "getAvsMusicHDEnable onSuccess:" + avsState);
                updateItemsValues();

            }

            @Override
            public void onFailure(Exception error) {
                // This path counts the query too, so the gate is reached whether or not the device
                // supports HD music.
                completedCount++;
                Logger2.e(TAG, "getAvsMusicHDEnable onFailed:" + error.getLocalizedMessage());
                updateItemsValues();
                setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_AVS_MUSIC);
            }
        });
    }

    private void setAvsMusicChecked(boolean bChecked) {
        // Model-only change; the switch redraws after the next refresh.
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item = items.get(i);
            if (item.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_AVS_MUSIC)) {
                item.setInChecked(bChecked);
                break;
            }
        }
    }

    public void refreshAvsMusicItem() {
        // Queues a refresh only when the HD music row is in the list.
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item1 = items.get(i);
            if (item1.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_AVS_MUSIC)) {
                handler.sendEmptyMessage(SETTING_REFRESH_LIST);
                break;
            }
        }
    }


    /**
     * Sends the new soft mute value with no overlay; success stores it, and failure puts the check
     * back to the opposite of what was asked.
     */
    private void setSoftMute(final String value) {
        if (currentDevice == null) {
            return;
        }
        String tip = ResourceUtils.getString("alexa_Successfully_Set");

        DeviceSettingAction.setSoftMute(currentDevice, value, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger2.e(TAG, "setSoftMute response:" + response);
                softMuteState = value;
                if (softMuteState.equals("0"))
                    setSoftMuteChecked(false);
                else if (value.equals("1"))
                    setSoftMuteChecked(true);

                // The refresh goes through the request sound helper, which always finds that row
                // because buildSettingItems always adds it.
                refreshRequestSoundItem();
                hideLoading();
            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e(TAG, "setSoftMute e:" + error);
                hideLoading();
                if (value.equals("0"))
                    setSoftMuteChecked(true);
                else if (value.equals("1"))
                    setSoftMuteChecked(false);
                refreshRequestSoundItem();
            }
        });
    }

    private void loadSoftMuteState() {
        if (currentDevice == null) {
            return;
        }
        // Loads the microphone mute state so the soft mute switch starts out correct.
        DeviceSettingAction.getSoftMute(currentDevice, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);

                if (response == null) {
                    // A null reply is treated as failure, which logs and calls updateItemsValues.
                    onFailure(null);
                    return;
                }

                String softMute = ((ApiResponse) response).body;

                // Only a body of exactly "1" counts as muted; anything else, including an empty
                // body, is stored as "0".
                if (!TextUtils.isEmpty(softMute) && softMute.equals("1")) {
                    softMuteState = "1";
                    setSoftMuteChecked(true);
                } else {
                    softMuteState = "0";
                    setSoftMuteChecked(false);
                }
                Logger2.e(TAG, "getSoftMute onSuccess:" + softMute);
                updateItemsValues();
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Logger2.e(TAG, "getSoftMute onFailed:" + error);
                updateItemsValues();
            }
        });
    }

    /**
     * Changes only the flag; the row appears or disappears when getVisibleItems runs on the next
     * refresh, and only the first row with the id is changed.
     */
    private void setItemVisible(boolean bVisible, AlexaSettingItem.SETTINGITEM_ID id) {
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item1 = items.get(i);
            if (item1.getId() == id) {
                item1.setbVisible(bVisible);
                break;
            }
        }
    }


    /**
     * Builds a new list on each call and keeps the build order; rows are shared with items, not
     * copied.
     */
    private List<AlexaSettingItem> getVisibleItems() {
        List<AlexaSettingItem> tmpList = new ArrayList<AlexaSettingItem>();
        if (items != null) {
            for (AlexaSettingItem item : items) {
                if (item.isbVisible() == true)
                    tmpList.add(item);
            }
        }
        return tmpList;
    }

    /**
     * The parameter shadows the field, so results are written through
     * AlexaSettingsActivity.this.language.
     */
    private void loadAlexaCountry(final String language) {
        AlexaAccountApi.getAlexaCountry(currentDevice, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // Counts once for the language and country pair; a null result clears the overlay
                // and returns, leaving the language unchanged and not calling updateItemsValues.
                completedCount++;

                hideLoading();

                if (result == null)
                    return;

                ApiResponse response = (ApiResponse) result;

                String data = response.body;
                Logger2.e(TAG, "getAlexaCountry:onSuccess:" + data);

                // The language reply decides first: "unknown command" there blanks the name; an
                // "unknown command" or "Failed" country reply gives the language name only; any
                // other country gives a combined name.
                if (language.equals("unknown command")) {
                    AlexaSettingsActivity.this.language = "";
                } else if (data.equals("unknown command") ||
                        data.equals("Failed")) {
                    AlexaSettingsActivity.this.language = AlexaLanItem.getLanguageName(language);
                } else {
                    AlexaSettingsActivity.this.language = AlexaLanItem.getLanguageCountryName(language, data);
                }
                updateItemsValues();

            }

            @Override
            public void onFailure(Exception e) {
                Logger2.e(TAG, "getAlexaCountry:onFailure:" + e);
                // A failed country query counts but keeps the previous language name.
                completedCount++;
                updateItemsValues();
                hideLoading();
            }
        });
    }

    public void setAlexaCountry(String country) {
        // A null country only clears the overlay left by setAlexaLanguage and returns without
        // reloading the language.
        if (currentDevice == null || country == null) {
            hideLoading();
            return;
        }

        Log.i("SSSFFGG", "country=" + country);
        // An empty country is sent as the literal text "unknown command" rather than as an empty
        // value.
        if (TextUtils.isEmpty(country))
            country = "unknown command";

        AlexaAccountApi.setAlexaCountry(currentDevice, country, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                // Both callbacks reload the language, so the row shows what the device now reports
                // after the pair of sets.
                loadAlexaLanguage();
                if (result == null)
                    return;
                ApiResponse response = (ApiResponse) result;
                Logger2.e(TAG, "setAlexaCountry onSuccess arg0:" + response.body);
            }

            @Override
            public void onFailure(Exception error) {
                loadAlexaLanguage();
                Logger2.e(TAG, "setAlexaCountry onFailure:" + error);
                hideLoading();
            }
        });
    }

    //skin
    public void initPageView(View view) {
        // The view passed in is the content view, so its background is set here and then by the
        // branch below; applyTheme later sets it again.
        view.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
        titleView.setTextColor(ThemeColors.titleTextColor);
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        if (contentView != null) {
            contentView.setBackgroundColor(ThemeColors.primaryTextColor);
        }
        ResourceUtils.applyBackButtonTheme(backButton);

        // A left-aligned header pins the back area to the left with the width_5 margin and puts
        // the title just right of it with the width_10 margin.
        if (AppConfig.leftAlignedHeader) {
            View backView = view.findViewById(R.id.rl_back);
            if (backView != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                backView.setLayoutParams(lp);
            }

            View vTitleBack = view.findViewById(R.id.vtitle);
            if (vTitleBack != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                vTitleBack.setLayoutParams(lp);
            }
        }
    }
}
