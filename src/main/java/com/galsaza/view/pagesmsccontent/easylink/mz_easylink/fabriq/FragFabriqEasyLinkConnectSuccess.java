/*
 * Lets the user name a newly connected speaker by typing it or by picking it from a suggestion
 * list, then writes the name to the device and moves the setup flow to the Alexa step. initView
 * fills the views and builds the list from the current device name plus localized default names.
 * bindSlots connects two things: text changes go to a handler that updates the highlighted list
 * row, and the continue button runs a duplicate-name check and then submitName. submitName either
 * renames the device directly or renames a slave through its router. Both paths retry on failure
 * using the shared retryCount, and give up and advance anyway once it passes the limit.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceCache;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.adapter.FabriqDeviceNameAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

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

import logging.Logger2;

public class FragFabriqEasyLinkConnectSuccess extends FragEasyLinkBackBase {
    /**
     * Bottom bar of the step, painted with the toolbar color in updateTheme. It is found in
     * initView, so it is null until then.
     */
    View stepBottomView;
    private View rootView = null;

    // background image
    private ImageView backgroundImage = null;
    private ImageView topImage = null;
    private ImageView dividerImage = null;
    /**
     * Application resources, set in initView. updateTheme reads it for fallback colors, so it must
     * run after initView.
     */
    private Resources resources = null;

    private TextView titleView = null;
    private TextView headingView = null;
    private TextView subheadingView = null;
    private TextView listHintView = null;
    private EditText nameEdit = null;

    private ListView suggestionList = null;

    private Button continueButton = null;
    private Button prevButton = null;

    /**
     * Resource keys of the default names. Each entry goes through getLocalizedString before it is
     * shown or compared.
     */
    String[] renameList;
    private FabriqDeviceNameAdapter adapter = null;

    /**
     * Receives a renamed device, keyed by its uuid, in saveDeviceName.
     */
    DeviceCache deviceStore = new DeviceCache();

    /**
     * Holds the name last picked from the list or read from the field on continue. Typing alone
     * does not update it.
     */
    private String selectedName = null;

    /**
     * Called when a list row is picked. Copying the name into the field also fires the
     * TextWatcher, which then refreshes the list highlight. The cursor is placed after the last
     * character.
     */
    FabriqDeviceNameAdapter.OnDeviceNameSelectedListener itemSelectListener = new FabriqDeviceNameAdapter.OnDeviceNameSelectedListener() {
        @Override
        public void onNameSelected(int position, String name) {
            selectedName = name;
            nameEdit.setText(selectedName);
            nameEdit.setSelection(selectedName.length());
        }
    };

    /**
     * Message 10 is the only one handled. It marks the row whose text equals the field's current
     * text as selected and redraws the list. Nothing happens while the adapter is still null.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10: {
                    if (adapter != null) {
                        adapter.setSelectedName(nameEdit.getText().toString());
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    };


    /**
     * Failure count shared by applyDeviceName and applySlaveName and never reset in this class, so
     * it carries across submits. With maxRetries 3 the write is tried at counts 0, 1, 2 and 3. The
     * call after the fourth failure sees 4 > 3 and goes to the Alexa step without writing.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;

    /**
     * Moves to the first Alexa step and keeps this step on the back stack. The host must be a
     * LinkDeviceAddActivity or the cast throws.
     */
    private void showAlexaStep(){
        LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
        parentActivity.goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_1, true);
    }

    /**
     * Renames a slave through its master and calls itself again after each failure until the retry
     * limit is passed. Success and giving up both dismiss the loader and go to the Alexa step, but
     * only success stores the name locally.
     */
    private void applySlaveName(final DeviceItem masterDevice, final DeviceItem slaveDevice, final String name){

        if (retryCount > maxRetries) {
            dismissLoadingView();
            showAlexaStep();
            return;
        }

        DeviceGroupActions.setSlaveDeviceName(masterDevice, slaveDevice, name, new ResponseCallback() {
            @Override
            public void onSuccess(Object model) {
                dismissLoadingView();
                showAlexaStep();
                saveDeviceName(name, slaveDevice);
            }

            @Override
            public void onFailure(Exception e) {
                retryCount++;
                applySlaveName(masterDevice, slaveDevice, name);
            }
        });
    }

    /**
     * Renames the device directly, using the same retry rule as applySlaveName.
     */
    private void applyDeviceName(final DeviceItem deviceItem, final String name){
        // A name equal to the current name or the SSID name needs no write, so the flow advances
        // at once and retryCount is not touched.
        if (name.equals(deviceItem.Name) || name.equals(deviceItem.ssidName)) {
            dismissLoadingView();
            showAlexaStep();
        } else {
            if (retryCount > maxRetries) {
                dismissLoadingView();
                showAlexaStep();
                return;
            }
            DeviceGroupActions.setDeviceName(deviceItem, name, new ResponseCallback() {
                @Override
                public void onSuccess(Object model) {
                    dismissLoadingView();
                    showAlexaStep();
                    saveDeviceName(name, deviceItem);
                }

                @Override
                public void onFailure(Exception e) {
                    retryCount++;
                    applyDeviceName(deviceItem, name);
                }
            });
        }
    }

    /**
     * Applies a confirmed name locally: to the device itself, to its deviceStore entry, and to the
     * RouterAlias of each device that getRelatedDevices returns for its uuid. An empty name or a
     * null device changes nothing.
     */
    private void saveDeviceName(final String name, DeviceItem deviceItem) {
        if ((name.equals("")) || (deviceItem == null)) {
            return;
        }

        deviceItem.Name = name;
        deviceStore.put(deviceItem.uuid, deviceItem);

        // The lookup uses the device's uuid, which the related devices hold as their Router.
        List<DeviceItem> slaveDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(deviceItem.uuid);

        for (int i = 0; i < slaveDevices.size(); i++) {
            DeviceItem slaveDeviceItem = slaveDevices.get(i);
            slaveDeviceItem.RouterAlias = name;
        }
    }


    /**
     * Sends a name to the device selected in WAApplication. A blank or whitespace-only name just
     * clears the field. A null device returns before the loader is shown. A slave is renamed
     * directly while there is network; otherwise it is renamed through the router named by its
     * Router uuid. If the slave list entry or the router is missing, the loader is dismissed and
     * the flow stays here. A master is renamed directly.
     */
    private void submitName(final String newName) {
        // If empty, change TextView
        if (StringUtils.isBlank(newName)) {
            nameEdit.setText("");
            return;
        }

        final DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) return;

        showLoadingView();
        Logger2.e("MUZO-UI", "pendSlave: " + deviceItem.pendSlave);

        if (deviceItem.pendSlave.equals("slave")) {
            if (WAApplication.instance.isNoNetwork == false) {
                applyDeviceName(deviceItem, newName);
            } else {
                DeviceItem slaveDeviceItem = WASlaveListDeviceManager.getInstance().getDeviceByUuid(deviceItem.uuid);
                if (slaveDeviceItem != null)
                {
                    final DeviceItem router = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceItem.Router);

                    if (router != null) {
                        applySlaveName(router, deviceItem, newName);
                    } else {
                        dismissLoadingView();
                    }

                } else {
                    dismissLoadingView();
                }
            }
        } else if (deviceItem.pendSlave.equals("master")) {
            applyDeviceName(deviceItem, newName);
        }
    }

    /**
     * Each named drawable falls back to a transparent color when the lookup returns null. The
     * divider is tinted gray first and is left unchanged if tinting returns null.
     */
    private void updateTheme(){
        // Background
        Drawable drawableBackground = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_005");
        if (drawableBackground != null) {
            backgroundImage.setBackgroundDrawable(drawableBackground);
        }
        else {
            backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Top image
        drawableBackground = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_001");
        if (drawableBackground != null) {
            topImage.setImageDrawable(drawableBackground);
        }
        else {
            topImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Divider image
        drawableBackground = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_002");
        if (drawableBackground != null) {
            drawableBackground = ResourceUtils.tintDrawable(WAApplication.instance, drawableBackground, R.color.gray);
            if (drawableBackground != null) {
                dividerImage.setBackground(drawableBackground);
            }
        }
        else {
            dividerImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Continue button
        drawableBackground = resources.getDrawable(R.drawable.alexa_button8);
        drawableBackground = ResourceUtils.mutateDrawable(drawableBackground);
        // The continue background is tinted with a state list built from two theme colors. If no
        // list is built, the untinted drawable is used.
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (csl != null) {
            drawableBackground = ResourceUtils.tintWithColorStateList(drawableBackground, csl);
        }
        if (drawableBackground != null) {
            if (continueButton != null) {
                continueButton.setBackgroundDrawable(drawableBackground);
            }
        }

        // Prev button
        drawableBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        if (drawableBackground != null) {
            // setCompoundDrawables draws using the drawable's current bounds, so they are set to
            // its minimum size here. Without this the back icon would have empty bounds and would
            // not show.
            drawableBackground.setBounds(0, 0, drawableBackground.getMinimumWidth(), drawableBackground.getMinimumHeight());
            prevButton.setCompoundDrawables(drawableBackground, null, null, null);
        }

        stepBottomView.setBackgroundColor(ThemeColors.toolbarColor);
    }

    /**
     * Reports whether another known device already uses the name, checking both the UPnP device
     * list and the slave list and ignoring case. The host activity's selected device is skipped by
     * uuid, so keeping its own name is not a clash: "kitchen" clashes with another device's
     * "Kitchen" but not with its own. Returns false for a null name or when no device is selected.
     * Empty names are ignored, and an exception while reading one item skips only that item.
     */
    public boolean isNameUsed(String newName) {
        boolean found = false;

        if (newName == null) {
            return false;
        }

        List<DeviceItem> standAloneDevices = UpnpDeviceManager.getInstance().getDeviceItems();

        DeviceItem[] slaveDeviceItems = (DeviceItem[]) WASlaveListDeviceManager.getInstance().getDeviceValues().toArray(new DeviceItem[0]);
        DeviceItem curDevice = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();

        // check stand alone device names
        if (curDevice != null) {
            for (int i = 0; i < standAloneDevices.size(); i++) {
                try {
                    DeviceItem item = standAloneDevices.get(i);
                    if (item.uuid.equals(curDevice.uuid)) continue;

                    if (item.Name.length() > 0) {
                        if (newName.equalsIgnoreCase(item.Name)) {
                            return true;
                        }
                    }
                }
                catch(Exception e) {

                }
            }

            // check slave device names
            for (int i = 0; i < slaveDeviceItems.length; i++) {
                try {
                    DeviceItem item = slaveDeviceItems[i];
                    if (item.uuid.equals(curDevice.uuid)) continue;

                    if (item.Name.length() > 0) {
                        if (newName.equalsIgnoreCase(item.Name)) {
                            return true;
                        }
                    }
                }
                catch(Exception e) {

                }
            }
        }

        return found;
    }

    /**
     * Connects the field and both buttons, so the views found by initView must already be set.
     */
    public void bindSlots() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit queues message 10 rather than updating the adapter inside the text
                // callback.
                refreshHandler.sendEmptyMessage(10);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                // Goes to the second add step and keeps this step on the back stack.
                parentActivity.goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP2, true);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current text is checked first. A clash shows a localized tip, submits
                // nothing and leaves the user on this step.
                selectedName = nameEdit.getText().toString();
                if (isNameUsed(selectedName)) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getLocalizedString("Please Refresh,This Name Has Been Used"));
                }
                else {
                    submitName(selectedName);
                }
            }
        });
    }

    /**
     * Only applies the theme, which relies on initView having set resources and the views.
     */
    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        resources = WAApplication.instance.getResources();

        backgroundImage = (ImageView) rootView.findViewById(R.id.vimg1);
        topImage = (ImageView) rootView.findViewById(R.id.vimg2);
        dividerImage = (ImageView) rootView.findViewById(R.id.vline);
        headingView = (TextView) rootView.findViewById(R.id.vtxt1);
        subheadingView = (TextView) rootView.findViewById(R.id.vtxt21);
        listHintView = (TextView) rootView.findViewById(R.id.vtxt22);
        nameEdit = (EditText) rootView.findViewById(R.id.vedit1);
        suggestionList = (ListView) rootView.findViewById(R.id.vlist);
        continueButton = (Button) rootView.findViewById(R.id.vbtn1);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        titleView = (TextView) rootView.findViewById(R.id.vtxt_title);

        prevButton.setVisibility(View.INVISIBLE);

        stepBottomView = rootView.findViewById(R.id.easy_link_fabriq_step_btm);

        headingView.setText(ResourceUtils.getLocalizedString("CONNECTION SUCCESSFUL"));
        subheadingView.setText(ResourceUtils.getLocalizedString("Choose a name for your speaker:"));
        listHintView.setText(ResourceUtils.getLocalizedString("Or choose from the list below:"));
        titleView.setText(ResourceUtils.formatTitle(ResourceUtils.getLocalizedString("adddevice_setup")));
        continueButton.setText(ResourceUtils.getLocalizedString("adddevice_Continue").toUpperCase());

        LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
        DeviceItem deviceItem = parentActivity.getSelectedDevice();
        if (deviceItem != null) {
            // The field starts with the device name, or with its SSID name when that name is
            // blank, and the cursor goes after the last character.
            String name = StringUtils.isBlank(deviceItem.Name) ? deviceItem.ssidName : deviceItem.Name;
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
            selectedName = name;
        }

        // Populate the name list
        renameList = ResourceUtils.getStringArray("devicemanage_devicerename_list_002");
        adapter = new FabriqDeviceNameAdapter(getActivity());


        Set<String> recentNames = new HashSet<String>(20);
        Set<String> masters = new TreeSet<String>();
        // The list is built from WAApplication's selected device, which may differ from the host
        // activity's device used for the prefill above.
        DeviceItem currentDeviceItem = WAApplication.instance.selectedDevice;

        if (currentDeviceItem != null) {
            masters.add(currentDeviceItem.Name);
            recentNames.add(WAApplication.instance.selectedDevice.Name);
        }

        // Rows start with the current name in natural order, followed by the sorted default names.
        Vector<String> nameItems = new Vector<String>(20);
        nameItems.addAll(recentNames);
        Collections.sort(nameItems, null);

        List<String> defaultNames = new ArrayList<>();

        // Adds each localized default unless it equals the current name, so the current name is
        // not listed twice; repeats within renameList are kept. For example, current "Kitchen"
        // with defaults "Office", "Kitchen", "Bedroom" gives rows "Kitchen", "Bedroom", "Office".
        for (int index = 0; index < renameList.length; index++) {
            boolean isFound = false;
            Iterator<String> iter = recentNames.iterator();

            while (iter.hasNext()) {
                if (iter.next().equals(ResourceUtils.getLocalizedString(renameList[index])) == true) {
                    isFound = true;
                    break;
                }
            }

            if (isFound == false) {
                defaultNames.add(ResourceUtils.getLocalizedString(renameList[index]));
            }
        }

        Collections.sort(defaultNames, new Comparator<String>() {
            public int compareStrings(String first, String second) {
                return first.compareTo(second);
            }

            @Override
            public int compare(String a, String b) {
                return compareStrings(a, b);
            }
        });

        nameItems.addAll(defaultNames);

        // Merge the default names into the name set
        for (int index = 0; index < renameList.length; index++) {
            recentNames.add(ResourceUtils.getLocalizedString(renameList[index]));
        }

        List<String> nameSelected = new ArrayList<String>();
        Map<String,Boolean> nameChecked = new HashMap<String,Boolean>();

        // Items hold only the current name, taken from the sorted masters set.
        nameSelected.addAll(masters);
        Iterator<String> iter = recentNames.iterator();

        while (iter.hasNext()) {
            String name = iter.next();
            nameChecked.put(name, false);
        }

        adapter.setNames(nameItems);
        adapter.setCheckedMap(nameChecked);
        adapter.setItems(nameSelected);
        // The initial highlight matches the prefilled text.
        adapter.setSelectedName(nameEdit.getText().toString());
        adapter.setListener(itemSelectListener);
        suggestionList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. If it is still attached to an earlier
        // parent it is detached first, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_fabriq_link_connect_success, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // initView must run first, because bindSlots and initUtils use the views and resources it
        // sets.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
