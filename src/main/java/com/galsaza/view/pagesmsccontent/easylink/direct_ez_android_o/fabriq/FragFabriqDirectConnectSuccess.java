/*
 * Shows a connection-successful screen where the user picks or types a name for the selected
 * speaker, then pushes that name to the device and either starts Alexa setup or closes the host
 * activity. onCreateView builds the screen through initView, bindSlots and initUtils, in that
 * order. The continue button runs isNameTaken, then applyNewName, which picks sendNameWithRetry or
 * sendSlaveNameWithRetry by the device's pendSlave role. Both retry paths end in
 * openAlexaOrFinish, whose Alexa login reports back through AlexaLoginCallback and uiHandler. Each
 * resume also sends a signed setup-count request.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceCache;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.adapter.FabriqDeviceNameAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import alexa.AlexaAccountService;
import aws.AwsKeys;
import app.net.retry.ResponseCallback;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import app.network2.SigningInterceptor;
import app.resources3.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FragFabriqDirectConnectSuccess extends FragEasyLinkBackBase {
    /**
     * Bottom area of the layout, given the toolbar color in updateTheme.
     */
    View contentView;
    /**
     * Preset name resource keys, filled in initView and resolved with ResourceUtils.getString
     * wherever they are compared or shown.
     */
    String[] nameOptions;
    private View rootView = null;
    private ImageView backgroundView = null;
    private ImageView successIcon = null;
    private ImageView dividerView = null;
    private Resources resources = null;
    private TextView titleText = null;
    private TextView mainText = null;
    private TextView nameHintText = null;
    private TextView listHintText = null;
    private EditText nameInput = null;
    private ListView nameList = null;
    private Button continueButton = null;
    private FabriqDeviceNameAdapter nameAdapter = null;
    /**
     * Cache that saveDeviceName updates with the renamed device under its uuid.
     */
    DeviceCache deviceStore = new DeviceCache();
    /**
     * Name last picked, prefilled or submitted; the continue button overwrites it from the input
     * before validating.
     */
    private String selectedName = null;
    /**
     * Runs when a list row is picked: the name becomes selectedName and the input text, with the
     * cursor at its end, and that text change fires message 10 so the picked row is highlighted.
     */
    FabriqDeviceNameAdapter.OnDeviceNameSelectedListener nameSelectListener = (position, name) -> {
        this.selectedName = name;
        this.nameInput.setText(this.selectedName);
        this.nameInput.setSelection(this.selectedName.length());
    };
    /**
     * Built with no Looper argument, so it handles messages on the thread that created the
     * fragment; the text watcher sends message 10 here and AlexaLoginCallback posts its
     * screen-switch runnables here.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 10 re-highlights the adapter row matching the current input; before initView
            // creates the adapter it is ignored.
            if (message.what == 10 && FragFabriqDirectConnectSuccess.this.nameAdapter != null) {
                FragFabriqDirectConnectSuccess.this.nameAdapter.setSelectedName(FragFabriqDirectConnectSuccess.this.nameInput.getText().toString());
                FragFabriqDirectConnectSuccess.this.nameAdapter.notifyDataSetChanged();
            }

        }
    };
    /**
     * Count of failed naming requests, starting at 0 and shared by both retry methods; only their
     * onFailure handlers change it.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;

    public FragFabriqDirectConnectSuccess() {
    }

    /**
     * Shows the loading view and asks AlexaAccountService for the device's account state;
     * AlexaLoginCallback closes the view on every outcome and switches screens through uiHandler.
     */
    private void startAlexaLogin(DeviceItem deviceItem) {
        this.showLoadingView();
        AlexaAccountService.checkLogin(deviceItem, new AlexaLoginCallback(this, deviceItem));
    }

    /**
     * Replaces this screen with the Alexa splash for the given profile, passing vlink_add_frame as
     * frame id and marking it as coming from easylink; the host must be a LinkDeviceAddActivity or
     * the cast throws.
     */
    final void showAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo alexaProfileInfo) {
        FragAlexaSplash splash = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        splash.setDataInfo(dataInfo);
        splash.setProfileInfo(alexaProfileInfo);
        splash.setFromEzlink(true);
        ((LinkDeviceAddActivity)this.getActivity()).replaceFragment(splash, false);
    }

    /**
     * Same as showAlexaSplash but opens the Alexa ready-info screen; isLoginIn is true only on the
     * logged-in callback path.
     */
    final void showAlexaReadyInfo(DeviceItem deviceItem, boolean isLoginIn) {
        FragAmazonAlexaReadyInfo readyInfo = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        readyInfo.setDataInfo(dataInfo);
        readyInfo.setLoginIn(isLoginIn);
        readyInfo.setFromEzlink(true);
        ((LinkDeviceAddActivity)this.getActivity()).replaceFragment(readyInfo, false);
    }

    /**
     * Leaves the naming step: starts the Alexa login check when Alexa is enabled in AppConfig and
     * the device reports an Alexa version, otherwise finishes the host activity.
     */
    private void openAlexaOrFinish() {
        // Does nothing once the fragment is detached, because getActivity is then null and network
        // callbacks can still arrive.
        if (this.getActivity() == null) {
        } else {
            DeviceItem device = ((LinkDeviceAddActivity)this.getActivity()).getSelectedDevice();
            if (device == null) {
            } else {
                // Example: with alexaEnabled true but an empty alexa_ver, the activity finishes
                // with no Alexa step.
                if (AppConfig.alexaEnabled && !TextUtils.isEmpty(device.devStatus.alexa_ver)) {
                    this.startAlexaLogin(device);
                } else {
                    this.getActivity().finish();
                }

            }
        }
    }

    /**
     * Renames a slave through its master with setSlaveDeviceName, calling itself again from
     * onFailure until retryCount passes 3.
     */
    private void sendSlaveNameWithRetry(DeviceItem masterItem, DeviceItem slaveItem, String name) {
        // The count is checked before each request, so requests go out at counts 0, 1, 2 and 3;
        // the fourth failure makes it 4, and the next call gives up, closes the loading view and
        // continues without saving the name.
        if (this.retryCount > 3) {
            this.dismissLoadingView();
            this.openAlexaOrFinish();
        } else {
            DeviceGroupActions.setSlaveDeviceName(masterItem, slaveItem, name, new ResponseCallback() {
                @Override
                public void onFailure(Exception exception) {
                    ++FragFabriqDirectConnectSuccess.this.retryCount;
                    FragFabriqDirectConnectSuccess.this.sendSlaveNameWithRetry(masterItem, slaveItem, name);
                }

                @Override
                public void onSuccess(Object o) {
                    // Continues the flow first, then records the name on the item, in the cache
                    // and on related devices.
                    FragFabriqDirectConnectSuccess.this.dismissLoadingView();
                    FragFabriqDirectConnectSuccess.this.openAlexaOrFinish();
                    FragFabriqDirectConnectSuccess.this.saveDeviceName(name, slaveItem);
                }
            });
        }
    }

    /**
     * Renames a device directly with setDeviceName, using the same recursive retry rule as
     * sendSlaveNameWithRetry.
     */
    private void sendNameWithRetry(DeviceItem deviceItem, String name) {
        // No request is sent when the name equals the current Name or ssidName; for example,
        // keeping the prefilled name skips the network call.
        if (!name.equals(deviceItem.Name) && !name.equals(deviceItem.ssidName)) {
            if (this.retryCount > 3) {
                this.dismissLoadingView();
                this.openAlexaOrFinish();
            } else {
                DeviceGroupActions.setDeviceName(deviceItem, name, new ResponseCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        ++FragFabriqDirectConnectSuccess.this.retryCount;
                        FragFabriqDirectConnectSuccess.this.sendNameWithRetry(deviceItem, name);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        FragFabriqDirectConnectSuccess.this.dismissLoadingView();
                        FragFabriqDirectConnectSuccess.this.openAlexaOrFinish();
                        FragFabriqDirectConnectSuccess.this.saveDeviceName(name, deviceItem);
                    }
                });
            }
        } else {
            this.dismissLoadingView();
            this.openAlexaOrFinish();
        }

    }

    /**
     * Does nothing for an empty name or a null item. Otherwise it stores the name on the item, in
     * the cache and as RouterAlias on every device related to the item's uuid.
     */
    private void saveDeviceName(String name, DeviceItem item) {
        if (!name.equals("") && item != null) {
            item.Name = name;
            this.deviceStore.updateDevice(item.uuid, item);
            List<DeviceItem> relatedDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);

            for(int index = 0; index < relatedDevices.size(); ++index) {
                (relatedDevices.get(index)).RouterAlias = name;
            }

        }
    }

    /**
     * Routes the rename by item.pendSlave: a "slave" is named directly when the app has network,
     * or through its master when isNoNetwork is set and the slave list knows it; a "master" is
     * named directly; any other role, unknown slave or missing master skips naming and continues.
     */
    private void applyNewName(String name) {
        // A blank name clears the input and stays on this screen without showing a loading view.
        if (StringUtils.isBlank(name)) {
            this.nameInput.setText("");
        } else {
            DeviceItem item = WAApplication.instance.selectedDevice;
            if (item == null) {
                return;
            }

            // From here on, every branch either closes the loading view itself or hands off to a
            // retry method that does.
            this.showLoadingView();
            Logger2.e("MUZO-UI", "pendSlave: " + item.pendSlave);
            if (item.pendSlave.equals("slave")) {
                if (!WAApplication.instance.isNoNetwork) {
                    this.sendNameWithRetry(item, name);
                } else if (WASlaveListDeviceManager.getInstance().getDeviceByUuid(item.uuid) != null) {
                    // The master is found by the slave's Router field, used as a uuid in the UPnP
                    // device list.
                    DeviceItem masterItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.Router);
                    if (masterItem != null) {
                        this.sendSlaveNameWithRetry(masterItem, item, name);
                    } else {
                        this.dismissLoadingView();
                        this.openAlexaOrFinish();
                    }
                } else {
                    this.dismissLoadingView();
                    this.openAlexaOrFinish();
                }
            } else if (item.pendSlave.equals("master")) {
                this.sendNameWithRetry(item, name);
            } else {
                this.dismissLoadingView();
                this.openAlexaOrFinish();
            }
        }

    }

    // Reports a finished setup to the statistics service through a signed request.
    private void reportSetupCount() {
        String url = String.format("https://api.vendor.example/apiv1/muzo/countsetup?appname=%s&ostype=android", WAApplication.appResources.getString(R.string.app_name));
        // getCredentials reads the keys from AwsKeys on every call, and refresh does nothing.
        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(AwsKeys.getAccessKey(), AwsKeys.getSecretKey());
            }

            public void refresh() {
            }
        };
        // The interceptor signs each request for the execute-api service before it is sent.
        SigningInterceptor signingInterceptor = new SigningInterceptor(credentialsProvider, "execute-api", "us-east-1");
        // A new client is built for each report, with a 15-second connect timeout.
        OkHttpClient client = (new okhttp3.OkHttpClient.Builder()).connectTimeout(15L, TimeUnit.SECONDS).addInterceptor(signingInterceptor).build();
        Request request = (new okhttp3.Request.Builder()).url(url).build();
        // enqueue runs the request off the calling thread; success and failure are only logged and
        // never change the screen.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException exception) {
                if (exception != null) {
                    Logger2.e("DIRECT-LINK", "alexaSplash onFailure: " + exception.getLocalizedMessage());
                }

            }

            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    String name = new String(response.body().bytes());
                    Logger2.e("DIRECT-LINK", " alexasplash  onResponse: " + name);
                }

            }
        });
    }

    /**
     * Loads named drawables through ResourceUtils and falls back to a transparent color when one
     * is missing. It tints the divider gray, tints the continue button with a list built from two
     * ThemeColors values, and colors the bottom area. It needs initView to have found the views
     * first.
     */
    private void updateTheme() {
        Drawable 背景分隔线 = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_4of4");
        if (背景分隔线 != null) {
            this.backgroundView.setBackgroundDrawable(背景分隔线);
        } else {
            this.backgroundView.setBackgroundColor(this.resources.getColor(R.color.transparent));
        }

        Drawable 成功图标 = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_001");
        if (成功图标 != null) {
            this.successIcon.setImageDrawable(成功图标);
        } else {
            this.successIcon.setBackgroundColor(this.resources.getColor(R.color.transparent));
        }

        Drawable lineDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_002");
        if (lineDrawable != null) {
            Drawable tintedLine = ResourceUtils.tintDrawable(WAApplication.instance, lineDrawable, R.color.gray);
            // If tinting returns null, the divider keeps the background from the layout.
            if (tintedLine != null) {
                this.dividerView.setBackground(tintedLine);
            }
        } else {
            this.dividerView.setBackgroundColor(this.resources.getColor(R.color.transparent));
        }

        Drawable buttonDrawable = ResourceUtils.wrapDrawable(this.resources.getDrawable(R.drawable.alexa_button8));
        ColorStateList buttonColors = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        // Without a color list, the wrapped drawable is used untinted.
        if (buttonColors != null) {
            buttonDrawable = ResourceUtils.tintDrawableList(buttonDrawable, buttonColors);
        }

        if (buttonDrawable != null && this.continueButton != null) {
            this.continueButton.setBackgroundDrawable(buttonDrawable);
        }

        this.contentView.setBackgroundColor(ThemeColors.toolbarColor);
    }

    /**
     * Checks, ignoring case, whether another known device already uses the name. It scans UPnP
     * devices, then slave-list devices, and skips the entry whose uuid matches the selected
     * device. For example, "kitchen" is taken when a different device is named "Kitchen", but not
     * when only the selected device has it. A null name returns false.
     */
    public boolean isNameTaken(String name) {
        if (name == null) {
            return false;
        } else {
            List<DeviceItem> upnpDevices = UpnpDeviceManager.getInstance().getDeviceItems();
            DeviceItem[] slaveDevices = (DeviceItem[]) WASlaveListDeviceManager.getInstance().getDeviceValues().toArray(new DeviceItem[0]);
            DeviceItem selectedDevice = ((LinkDeviceAddActivity)this.getActivity()).getSelectedDevice();
            // Without a selected device, no comparison is made and the name counts as free.
            if (selectedDevice != null) {
                int index;
                for(index = 0; index < upnpDevices.size(); ++index) {
                    // An exception on a single entry, such as a null uuid or Name, just skips that
                    // entry.
                    try {
                        DeviceItem upnpDevice = upnpDevices.get(index);
                        if (!upnpDevice.uuid.equals(selectedDevice.uuid)) {
                            // Devices with an empty name never match, even for an empty input.
                            if(upnpDevice.Name.length() > 0 && name.equalsIgnoreCase(upnpDevice.Name)) {
                                return true;
                            }
                        }
                    } catch (Exception exception) {
                    }
                }

                for(index = 0; index < slaveDevices.length; ++index) {
                    try {
                        DeviceItem slaveDevice = slaveDevices[index];
                        if (!slaveDevice.uuid.equals(selectedDevice.uuid)) {
                            if(slaveDevice.Name.length() > 0 && name.equalsIgnoreCase(slaveDevice.Name)) {
                                return true;
                            }
                        }
                    } catch (Exception exception) {
                    }
                }
            }
            return false;
        }
    }

    /**
     * Wires the input and the continue button; it must run after initView so both views exist.
     */
    public void bindSlots() {
        this.nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Every edit sends message 10 so the list highlight follows the typed text.
                FragFabriqDirectConnectSuccess.this.uiHandler.sendEmptyMessage(10);
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        // A taken name shows a tip dialog and keeps the user here; otherwise applyNewName starts
        // the rename.
        this.continueButton.setOnClickListener((vItem) -> {
            this.selectedName = this.nameInput.getText().toString();
            if (this.isNameTaken(this.selectedName)) {
                WAApplication.instance.showDialogTip(this.getActivity(), true, ResourceUtils.getString("Please Refresh,This Name Has Been Used"));
            } else {
                this.applyNewName(this.selectedName);
            }

        });
    }

    public void initUtils() {
        this.updateTheme();
    }

    /**
     * Finds the views, sets their texts, prefills the name and builds the list data. The list
     * shows the selected device's name first, then the unused preset names in sorted order, with
     * every entry unchecked.
     */
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.backgroundView = rootView.findViewById(R.id.vimg1);
        this.successIcon = rootView.findViewById(R.id.vimg2);
        this.dividerView = rootView.findViewById(R.id.vline);
        this.mainText = rootView.findViewById(R.id.vtxt1);
        this.nameHintText = rootView.findViewById(R.id.vtxt21);
        this.listHintText = rootView.findViewById(R.id.vtxt22);
        this.nameInput = rootView.findViewById(R.id.vedit1);
        this.nameList = rootView.findViewById(R.id.vlist);
        this.continueButton = rootView.findViewById(R.id.vbtn1);
        this.titleText = rootView.findViewById(R.id.vtxt_title);
        this.contentView = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        this.mainText.setText(ResourceUtils.getString("CONNECTION\nSUCCESSFUL"));
        this.nameHintText.setText(ResourceUtils.getString("Choose a name for your speaker:"));
        this.listHintText.setText(ResourceUtils.getString("Or choose from the list below:"));
        this.titleText.setText(ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_setup")));
        this.continueButton.setText(ResourceUtils.getString("adddevice_Continue").toUpperCase());
        // Prefills from Name, or from ssidName when Name is blank, and puts the cursor at the end.
        DeviceItem selectedDevice = ((LinkDeviceAddActivity)this.getActivity()).getSelectedDevice();
        if (selectedDevice != null) {
            String deviceName;
            if (StringUtils.isBlank(selectedDevice.Name)) {
                deviceName = selectedDevice.ssidName;
            } else {
                deviceName = selectedDevice.Name;
            }
            this.nameInput.setText(deviceName);
            this.nameInput.setSelection(deviceName.length());
            this.selectedName = deviceName;
        }

        this.nameOptions = ResourceUtils.getStringArray("devicemanage_devicerename_list_002");
        this.nameAdapter = new FabriqDeviceNameAdapter(this.getActivity());
        // At this point allNames holds at most the selected device's name; the presets join only
        // after the unused list is built.
        Set allNames = new HashSet(20);
        final Set<String> runningDevices = new TreeSet();
        DeviceItem selectedDevice2 = WAApplication.instance.selectedDevice;
        if (selectedDevice2 != null) {
            runningDevices.add(selectedDevice2.Name);
            allNames.add(WAApplication.instance.selectedDevice.Name);
        }

        final Vector<String> sortedNames = new Vector(20);
        sortedNames.addAll(allNames);


        // A null comparator sorts in natural String order; with at most one entry here, nothing
        // moves.
        Collections.sort(sortedNames, null);


        List<String> unusedNames = new ArrayList();

        // Keeps each resolved preset that differs from every name in allNames. Example: presets
        // "Kitchen", "Den" and "Bedroom" with the device named "Den" leave "Kitchen" and
        // "Bedroom". After sorting, the list reads "Den", "Bedroom", "Kitchen".
        for(int i = 0; i < this.nameOptions.length; ++i) {
            boolean found = false;
            Iterator iterator = allNames.iterator();

            while (iterator.hasNext()) {
                String existingName = (String) iterator.next();
                if (existingName.equals(ResourceUtils.getString(this.nameOptions[i]))) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                unusedNames.add(ResourceUtils.getString(this.nameOptions[i]));
            }
        }

        Collections.sort(unusedNames, new Comparator() {
            public int compareStrings(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }

            public int compare(Object lhs, Object rhs) {
                return this.compareStrings((String)lhs, (String)rhs);
            }
        });
        sortedNames.addAll(unusedNames);

        // Only now do all resolved presets join allNames, so checkedMap gets a key for each preset
        // and for the device name.
        for(int i = 0; i < this.nameOptions.length; ++i) {
            allNames.add(ResourceUtils.getString(this.nameOptions[i]));
        }

        // usedNames holds just the selected device's name, copied from the sorted runningDevices
        // set.
        List<String> usedNames = new ArrayList();
        Map<String, Boolean> checkedMap = new HashMap();
        usedNames.addAll(runningDevices);
        Iterator nameIterator = allNames.iterator();

        while(nameIterator.hasNext()) {
            String name = (String)nameIterator.next();
            checkedMap.put(name, false);
        }

        // The adapter gets the ordered names, the all-false checked map, the used names and the
        // current input as the selection; row picks come back through nameSelectListener.
        this.nameAdapter.setNames(sortedNames);
        this.nameAdapter.setCheckedMap(checkedMap);
        this.nameAdapter.setItems(usedNames);
        this.nameAdapter.setSelectedName(this.nameInput.getText().toString());
        this.nameAdapter.setListener(this.nameSelectListener);
        this.nameList.setAdapter(this.nameAdapter);
    }

    /**
     * Inflates the layout only once and reuses it on later calls.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_fabriq_direct_connect_success, null);
        } else {
            // A reused view is removed from its old parent first, since a view can have only one
            // parent when it is returned again.
            ViewGroup parent = (ViewGroup)this.rootView.getParent();
            if (parent != null)
                parent.removeView(this.rootView);
        }

        // initView must run first, because bindSlots and updateTheme use the views it finds.
        this.initView();
        this.bindSlots();
        this.initUtils();
        return this.rootView;
    }

    /**
     * Every resume, not only the first, sends another setup-count request.
     */
    public void onResume() {
        super.onResume();
        this.reportSetupCount();
    }
}
