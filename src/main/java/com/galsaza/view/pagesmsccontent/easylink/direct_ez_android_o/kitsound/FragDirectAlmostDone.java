/*
 * Runs the last direct-link step: while a spinner turns, it tells the selected device to join the
 * chosen access point, then joins the phone to that router and routes the activity to a success or
 * failure step. Creating the view sends the request through ApConnectAction with an
 * ApConnectCallback; on success, that callback waits three seconds and runs RouterConnectTask,
 * which calls connectPhoneToRouter. WifiConnector2 then reports the device online or a timeout,
 * and both outcomes are posted to the main-looper handler that the callbacks share. onDestroy
 * clears that handler and so drops any step change still pending.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiConnector2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.Timer;

import logging.Logger2;

import storage.PasswordStore;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

import config.ThemeColors;

public class FragDirectAlmostDone extends FragEasyLinkBackBase {
	Activity hostActivity;
	private View rootView = null;
    Resources resources = WAApplication.instance.getResources();
    ImageView iconImage;
    private TextView labelView; //文本提示
    private TextView  connectTipView;//连接提示
    ImageView loadingImage;//loading动画
    RelativeLayout hintLayout;
    private WifiConnector wifiHelper;
    private PasswordStore linkHelper2;

    /**
     * Bound to the main looper, so runnables posted from network callbacks run on the UI thread;
     * ApConnectCallback posts RouterConnectTask here through this package-private field.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        	
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiHelper = new WifiConnector(getActivity());
        linkHelper2 = new PasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null){
            rootView   = inflater.inflate(R.layout.frag_direct_almost_done, null);
        }

        // Captured before initView triggers connectAp, because ApConnectCallback.onFailure reaches
        // the UI thread through it.
        hostActivity = getActivity();

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

	public void initUtils() {
		updateTheme();

		ViewUtils.setText(labelView, ResourceUtils.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"), Typeface.NORMAL);
		ViewUtils.setText(connectTipView, ResourceUtils.getString("adddevice_Connecting___"), Typeface.NORMAL);
	}

	public void initView() {
		hintLayout = (RelativeLayout) rootView.findViewById(R.id.vrelayout_hint);
		iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
		labelView = (TextView) rootView.findViewById(R.id.tv_label0);
		connectTipView = (TextView) rootView.findViewById(R.id.connect_tip);
		loadingImage = (ImageView) rootView.findViewById(R.id.anim_load);
		
		showNextViewInVisible(rootView, false);
		showPrevViewInVisible(rootView, false);
		setHeaderTitle(rootView, (ResourceUtils.getString("adddevice_almost_done")).toUpperCase());
		
		// Starting the animation also starts the connection, so every onCreateView call sends a
		// new connectAp request.
		startLoadingAnimation();
    }
	
	public void bindSlots() {
	
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(hintTimer!=null)
        {
            hintTimer.cancel();
        }
        // Clearing the queue cancels a pending RouterConnectTask or a delayed step change once the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume(){
        super.onResume();

        handler.removeCallbacks(idleRunnable);
    }

	private void startLoadingAnimation() {
		// Pivots at the image's centre (0.5 of its own width and height) and turns 360 degrees
		// every 3000 ms at a constant rate; a repeat count of Integer.MAX_VALUE keeps it spinning
		// for the life of the view.
		RotateAnimation rotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		
		rotateAnim.setRepeatMode(Animation.RESTART);
		rotateAnim.setRepeatCount(Integer.MAX_VALUE);
		rotateAnim.setDuration(3000);
		rotateAnim.setInterpolator(new LinearInterpolator());
		
		loadingImage.startAnimation(rotateAnim);
		
		// Requires the host to be LinkDeviceAddActivity; the activity's wifiName value is passed
		// as the pwd argument, and the static selectedApScanItem is the target.
		connectAp(LinkDeviceAddActivity.selectedApScanItem,((LinkDeviceAddActivity)getActivity()).wifiName);
		
	}

    /**
     * The SSID is held hex-encoded and is decoded here only for the log line;
     * WAApplication.instance.selectedDevice must be non-null, since its Name is read.
     */
    private void connectAp(ApScanItem apitem, String pwd) {
    	String apiSSID = ByteStringUtils.decodeHexString(apitem.SSID);
    	
    	Logger2.e("DIRECT-LINK", "FragDirectAlmostDone  connectAp--- deviceName "+ WAApplication.instance.selectedDevice.Name +", targetSSID = " + apiSSID);
    	ApConnectAction.connectAp(WAApplication.instance.selectedDevice, apitem, pwd, new ApConnectCallback(this, apitem, pwd));    	
    }
    
    /**
     * Called by RouterConnectTask after the device accepted the access-point settings; joins the
     * phone to the router using the decoded SSID and password and turns the outcome into a step
     * change.
     */
    final void connectPhoneToRouter(String wifiUuid, ApScanItem apitem, final String password) {
        //开始连接
    	String wifiSSID = ByteStringUtils.decodeHexString(apitem.SSID);
    	
    	Logger2.e("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- apitemSSID = " + wifiSSID);

        WifiConnector2.ConnectionListener connectionListener = new WifiConnector2.ConnectionListener() {
			
			@Override
			public void onDeviceOnline(final DeviceItem device) {
				// Waits one second after the device is reported online, then records it and opens
				// the success step, but only if the fragment is still hosted by a
				// LinkDeviceAddActivity.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Logger2.e("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- onSuccess device = " + device.ssidName);
						
						if(getActivity()!=null && (getActivity() instanceof LinkDeviceAddActivity)){

							((LinkDeviceAddActivity)getActivity()).setCurrentSsid(password);
							((LinkDeviceAddActivity)getActivity()).setSelectedDevice(device);
							LinkDeviceAddActivity.linkInProgress = true;

					        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
							handler.removeCallbacks(this);
						}
				}
				}, 1000);
				
			}
			
			@Override
			public void onTimeout() {
				Logger2.e("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- onFailed");
				// A timeout opens the failed step at once, unless the fragment has detached.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(getActivity()==null){
							return;
						}
						((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
					}
				});
			}
		};

		// Built with the application instance as its context rather than the activity.
		WifiConnector2 helper = new WifiConnector2(WAApplication.instance, wifiUuid, wifiSSID, password, connectionListener);
		helper.start();
    }
    
    private Timer hintTimer;
    
    /**
     * Each label is coloured only if its lookup succeeded; the bottom bar and header use
     * base-class helpers with theme colours.
     */
    private void updateTheme(){
    	if(labelView!=null)
    	labelView.setTextColor(ThemeColors.subtextColor);
    	
    	if(connectTipView!=null)
    	connectTipView.setTextColor(ThemeColors.cardBackgroundColor);

		setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));
		setHeaderTextColor(rootView, ThemeColors.tabTextColor);
    }

    private WifiConnector.ConnectCallback connectHandler = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnectFailed(DeviceItem device) {
        	// The flag is cleared before the attachment check, so it is reset even if the fragment
        	// has detached.
        	LinkDeviceAddActivity.linkInProgress = false;
            if(getActivity()==null){
                return;
            }

            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
        }

        @Override
        public void onConnected(DeviceItem device) {
        	if(getActivity()==null){
                return;
            }

            Logger2.e("DIRECT-LINK", "FragDirectAlmostDone  connectSelfHandler  connected: " + device.ssidName);
            LinkDeviceAddActivity.linkInProgress = false;
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
        	Logger2.e("DIRECT-LINK", "FragDirectAlmostDone  connectSelfHandler  connectRejected");
        	LinkDeviceAddActivity.linkInProgress = false;
	        if(getActivity()==null){
	            return;
	        }
	
	        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
        }
    };

    Runnable idleRunnable = new Runnable(){
        @Override
        public void run() {

        }
    };

}
