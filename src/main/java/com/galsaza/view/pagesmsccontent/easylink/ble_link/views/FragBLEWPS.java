/*
 * Drives the setup step where the user presses the device's WPS key. It shows an animated prompt,
 * obtains the location or Bluetooth runtime permission, and tracks whether Bluetooth is on, so the
 * Next button either opens the BLE device list or sends the user to Bluetooth settings. A
 * broadcast receiver registered in onCreate and removed in onDestroy calls refreshBluetoothState
 * when the adapter turns on or off, and that method acts only once initBluetooth has stored
 * bluetoothAdapter. onCreateView runs initView (which ends by requesting permission), then
 * bindSlots and initUtils, and onResume swaps between the GPS prompt and the step content.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import animation.AnimationHelper;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

import app.resources3.ResourceUtils;

public class FragBLEWPS extends FragEasyLinkBackBase {
    private View rootView = null;
    ImageView tipImage;
    private FrameLayout contentBox;
    private TextView hintText;
    private ImageView boxImage;
    private Button nextButton;
    private AnimationDrawable animation;
    /**
     * Set true only when fine location is found granted in requestBlePermission, or when a
     * request-66 result grants its first entry. onClickNext refuses to continue while it is false.
     */
    private boolean locationPermitted;
    private View gpsLayout;
    private Button gpsButton = null;
    private TextView gpsHint = null;

    /**
     * Receives every action in the filter built by registerStateReceiver but reacts only to
     * Bluetooth state changes. The Wi-Fi and connectivity actions fall through without effect.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields 0, which matches neither STATE_OFF nor STATE_ON.
                // Turning-on and turning-off states also fall to default, so the button label
                // changes only once the adapter has settled.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        refreshBluetoothState();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        refreshBluetoothState();
                        break;
                    default:
                        break;
                }
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so it spans the whole fragment lifetime and
        // is paired with the unregister call in onDestroy.
        registerStateReceiver();
    }
    /**
     * Lets registerStateReceiver skip a second registration and unregisterStateReceiver skip a
     * receiver that was never registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once. A later onCreateView returns the same view but still
        // reruns initView and the bindings on it, which also repeats the permission request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_wps, null);
        }
        // Order matters: initView assigns nextButton and gpsButton, and bindSlots then
        // dereferences nextButton without a null check.
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        showHeaderTitleView(rootView,true);
        return rootView;
    }

    private void unregisterStateReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
        }
    }
    @Override
    public void onDestroy() {
        unregisterStateReceiver();
        super.onDestroy();
    }

    private BluetoothAdapter bluetoothAdapter;

    private boolean bluetoothEnabled;

    /**
     * When fine location is already granted, it sets the flag and sets up the adapter at once.
     * Otherwise it requests permissions and leaves the rest to onRequestPermissionsResult. On
     * Android S or later the request asks for Bluetooth scan and connect instead of location.
     */
    private void requestBlePermission(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermitted = true;
            if (getActivity() != null) {
                initBluetooth();
            }
        } else {
            Logger2.e("Location","FragBLEWPS:requestBLEPermison: notDetermined");
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (AndroidVersion.instance.isAndroidS()) {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            }
            // Request code 66 must match the value checked in onRequestPermissionsResult.
            requestPermissions(permissions,66);
        }
    }

    /**
     * Shows the step content and the WPS header when checkInstallPermission returns true.
     * Otherwise it shows the GPS panel and a header asking to turn on GPS. INVISIBLE keeps each
     * hidden view's layout space, so the two can swap without the screen reflowing. onResume
     * ignores the return value.
     */
    private boolean updateGpsState() {
        boolean isOpen = checkInstallPermission(getActivity());
        if (isOpen) {
            gpsLayout.setVisibility(View.INVISIBLE);
            contentBox.setVisibility(View.VISIBLE);
            String t = ResourceUtils.getString("adddevice_Press_to_Enter_Setup_Mode");
            setHeaderTitle(rootView, t);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            contentBox.setVisibility(View.INVISIBLE);
            setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Turn_on_GPS"));
        }
        return isOpen;
    }

    private void registerStateReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi  connected");
        filter.addAction("wifi disconnected");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From Android 14 on, registerReceiver needs an explicit exported flag for apps targeting
        // that level. Older versions use the two-argument overload.
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            getActivity().registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(stateReceiver, filter);
        }
        receiverRegistered = true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 66) {
            // Only the first result is read: BLUETOOTH_SCAN on Android S or later,
            // ACCESS_FINE_LOCATION before that. A grant sets locationPermitted and sets up
            // Bluetooth. A denial clears the flag, so Next shows the permission tip.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger2.e("Location","FragBLEWPS:onRequestPermissionsResult: authorized");
                locationPermitted = true;
                if (getActivity() != null) {
                    initBluetooth();
                }
            } else {
                Logger2.e("BLE-SETUP","没有开启位置权限.");
                Logger2.e("Location","FragBLEWPS:onRequestPermissionsResult: denied");
                locationPermitted = false;
            }
        }
    }

    /**
     * Keeps bluetoothEnabled in step with the adapter and relabels nextButton, so one button means
     * "next" when Bluetooth is on and "turn on Bluetooth" when it is off. It does nothing until
     * initBluetooth has stored an adapter.
     */
    private void refreshBluetoothState() {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothEnabled = true;
                nextButton.setText(ResourceUtils.getString("adddevice_Next"));
            } else {
                bluetoothEnabled = false;
                nextButton.setText(ResourceUtils.getString("BLE_Turn_on_bluetooth"));
            }
        }
    }

    /**
     * Looks up the views, sets their texts and colors, and starts the animation through
     * updateTheme. It ends by requesting permissions, which can synchronously reach initBluetooth
     * and refreshBluetoothState, so nextButton must be found before that call.
     */
    public void initView() {
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Press_to_Enter_Setup_Mode"));
        tipImage = (ImageView) rootView.findViewById(R.id.tip1);
        hintText = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
        boxImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxa);
        nextButton = (Button) rootView.findViewById(R.id.next);
        contentBox = (FrameLayout) rootView.findViewById(R.id.vcontent_box);
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHint = (TextView) rootView.findViewById(R.id.tv_gps_hint);

        if (gpsButton != null) {
            gpsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        }
        if (gpsHint != null) {
            gpsHint.setText(ResourceUtils.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }

        if (hintText != null) {
            hintText.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
            hintText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (nextButton != null) {
            nextButton.setText(ResourceUtils.getString("adddevice_Next"));
            nextButton.setBackground(ResourceUtils.getButtonBackground("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor));
        }
        updateTheme();

        requestBlePermission();
    }


    public void bindSlots() {
        nextButton.setOnClickListener(v -> {
            onNextButtonClicked(v);
        });
        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system location settings. When the user comes back, onResume
                    // checks the GPS state again and swaps the panels.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    private void onNextButtonClicked(View v) {
        onClickNext();
    }

    public void initUtils() {
        if (gpsHint != null) {
            FontManager.getInstance().applyFont(gpsHint, FontConfig.getInstance().getBoldFont());
        }
        if (gpsHint != null) {
            gpsHint.setTextColor(ThemeColors.cardBackgroundColor);
        }

        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.menuTextColor);
            // Tinted with a two-state color list built from the progress and seekBar theme colors,
            // the same pair used for the Next button's background in initView.
            Drawable drawable = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            ColorStateList colors = ResourceUtils.createColorStateList(ThemeColors.progressColor,ThemeColors.seekBarColor);
            drawable = ResourceUtils.tintDrawable(drawable,colors);
            gpsButton.setBackground(drawable);
        }
    }

    /**
     * Returns early while the view is not yet inflated. Each call builds and starts a new WPS
     * animation and stores it in animation, replacing the previous reference. onClickNext stops it
     * later.
     */
    public void updateTheme() {
        if (rootView == null) {
            return;
        }
        applyStepTheme(rootView);
        animation = AnimationHelper.createWpsAnimation();
        if (animation != null) {
            boxImage.setImageDrawable(animation);
            animation.start();
        }

        if (tipImage != null) {
            tipImage.setVisibility(View.VISIBLE);
            Drawable d = ResourceUtils.getSkinDrawable("deviceaddflow_passwordinput_001_an");
            if (d != null) {
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                tipImage.setImageDrawable(d);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        if (animation != null) {
            animation.stop();
            animation = null;
            System.gc();
        }


        if (getActivity() == null) {
            return;
        }
        if (!locationPermitted) {
            WAApplication.instance.showDialogTip(getActivity(),true,ResourceUtils.getString("Please open location permissions"));
            Logger2.e("BLE-SETUP","没有开启位置权限");
            return;
        }

        // Checked separately from locationPermitted, which is set only when a grant is seen and is
        // not recomputed here.
        boolean isLocControlEnabled = com.galsaza.utils.PermissionUtils.hasLocationPermission();
        if (!isLocControlEnabled) {
            WAApplication.instance.showDialogTip(getActivity(),true,ResourceUtils.getString("Please open location permissions"));
            return;
        }
        // When Bluetooth is off, the system Bluetooth settings open. Once the adapter turns on,
        // the receiver sets bluetoothEnabled and relabels the button, so the next tap moves on to
        // the BLE list.
        if (bluetoothEnabled) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(new FragBLEList(), true);
        } else {
            getActivity().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }

    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() == null) {
            return;
        }

        Logger2.d("onPage finish ++");
        if (LinkDeviceAddActivity.fromLinkLoader) {
            if (AppConfig.finishOnPrev) {
                getActivity().finish();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            if (!AppConfig.finishOnPrev) {
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The GPS panel check runs only on Android 7.1 (API 25) and later. On older versions both
        // panels keep the visibility set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            updateGpsState();
        }
    }

    /**
     * Called from both permission paths once access is granted. It shows a failure toast when the
     * device lacks BLE or has no adapter; otherwise it stores the adapter and sets the button
     * label through refreshBluetoothState.
     */
    private void initBluetooth() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), ResourceUtils.getString("Fail"), Toast.LENGTH_SHORT).show();
        } else {
            if (getActivity() == null) {
                return;
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(getActivity(), ResourceUtils.getString("Fail"), Toast.LENGTH_SHORT).show();
            } else {
                refreshBluetoothState();
            }
        }

    }
}
