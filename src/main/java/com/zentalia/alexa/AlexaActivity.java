/*
 * Screen that hosts the Alexa login pages for the device selected in the application. When it
 * opens it either asks the account service for the device's Alexa state and shows the logout page
 * or the splash page from the answer, or, if a profile is already cached or no device is selected,
 * picks a page from the intent's view key. It also records the device's initial configuration
 * once, locally and on the device. The cached profile is a static field shared with callers of
 * setProfileInfo and is cleared whenever an instance is destroyed.
 */
package com.zentalia.alexa;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import app.net.retry.ResponseCallback;
import app.statusbar.StatusBarUtils;

import com.zentalia.base.LPActivity;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.device.SetupRecords;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;

public class AlexaActivity extends LPActivity {
	
	/**
	 * Overwritten in onCreate by the "ZENTALIA_ALEXA_VIEW" extra, which is null when the intent
	 * lacks it.
	 */
	private String viewKey = "ZENTALIA_ALEXA_LOGIN";
	
    /**
     * Static, so a profile set before launch survives into onCreate; while it is non-null the
     * login lookup is skipped.
     */
    private static AlexaProfileInfo profileInfo;
    
    private DeviceItem device;
    
    /**
     * Keeps setupDeviceConfig to one run for each activity instance.
     */
    private boolean initialConfigDone = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa);
        device =  WAApplication.instance.selectedDevice;
		StatusBarUtils.setupStatusBar(this);
        viewKey = getIntent().getStringExtra("ZENTALIA_ALEXA_VIEW");
        // With no selected device the lookup is skipped too, so the splash page may get a null
        // profile.
        if (device != null && profileInfo == null) {
            checkAlexaLogin();
        } else {
            if("ZENTALIA_ALEXA_SWITCH".equals(viewKey)) {
                FragAmazonLogout fragment = new FragAmazonLogout();
                fragment.setDataInfo(alexaDataInfo());
                showFragment(fragment);
            } else {
                FragAlexaSplash fragment = new FragAlexaSplash();
                fragment.setDataInfo(alexaDataInfo());
                fragment.setProfileInfo(profileInfo);
                showFragment(fragment);
            }
        }
        // Runs whichever page was chosen.
        setupDeviceConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        profileInfo = null;
    }

    private void setupDeviceConfig() {
        if (!initialConfigDone) {
            initialConfigDone = true;
            // Only for devices that pass the project check: the value 1 is saved in setup records
            // and the in-memory status, then sent to the device, and the callbacks only call up to
            // their parents.
            if (device != null && DeviceProperty.isWiiMNotMiniDevice(device.project)) {
                SetupRecords.INSTANCE.saveInitialConfigState(device.uuid, 1);
                device.devStatus.initialConfiguration = 1;
                DeviceSettingAction.setInitialConfiguration(device, 1, new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                    }
                });
            }
        }
    }

    /**
     * The callbacks may arrive off the main thread, so each switches pages through runOnUiThread.
     * failed shows the splash page with the static cached profile, while login uses the profile it
     * was given, which hides the field of the same name.
     */
    private void checkAlexaLogin(){
        AlexaActionUtil.getUserInfo(device.uuid, new AlexaActionUtil.IAlexaLoginCallback() {

            @Override
            public void failed() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                    	FragAlexaSplash fragment = new FragAlexaSplash();
                    	fragment.setDataInfo(alexaDataInfo());
                    	fragment.setProfileInfo(profileInfo);
                    	showFragment(fragment);
                    }
                });
            }

            @Override
            public void logged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragAmazonLogout fragment = new FragAmazonLogout();
                        fragment.setDataInfo(alexaDataInfo());
                        showFragment(fragment);
                    }
                });
            }

            @Override
            public void login(final AlexaProfileInfo profileInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragAlexaSplash fragment = new FragAlexaSplash();
                        fragment.setDataInfo(alexaDataInfo());
                        fragment.setProfileInfo(profileInfo);
                        showFragment(fragment);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key.
		return false;
	}

    public void closeScreen() {
        finish();
    }

    /** The selected device, with this screen's container for the pages that follow. */
    private DataInfo alexaDataInfo() {
        DataInfo info = new DataInfo();
        info.deviceItem = device;
        info.frameId = R.id.rl_alexa_container;
        return info;
    }

    /**
     * Every page goes into the same container under the tag "ZENTALIA_ALEXA_VIEW".
     */
    private void showFragment(Fragment fragment) {
    	replaceFragment(fragment, R.id.rl_alexa_container, true, "ZENTALIA_ALEXA_VIEW");
    }
	
    public static void setProfileInfo(AlexaProfileInfo profileInfo) {
        AlexaActivity.profileInfo = profileInfo;
    }

    public DeviceItem getDevice() {
        return device;

    }
}
