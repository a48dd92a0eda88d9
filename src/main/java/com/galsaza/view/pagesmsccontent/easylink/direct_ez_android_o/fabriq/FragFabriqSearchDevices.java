/*
 * Runs a device-search screen in the direct-link setup flow: a worker thread reads the UPnP master
 * device count about once a second and hands it to the fragment's handler. onResume starts a
 * SearchThread unless the network is down, and onPause stops it, so each visible period gets a new
 * thread with new counters. updateSearchResult either shows a found message and may finish the
 * activity, or, after enough empty ticks, moves the activity to a device-picking step. The
 * background and logo bitmaps stay in the application cache while the view exists and are evicted
 * in onDestroyView.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

public class FragFabriqSearchDevices extends FragDirectLinkBase implements View.OnClickListener{
	private View rootView = null;
	private ImageView logoView = null;
	private TextView searchingText = null;
	private TextView searchResultText= null;
	private TextView searchHintText = null;
	private TextView feedbackText = null;
	private Button addDeviceButton = null;

	private Resources resources = null;

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment; every view update from SearchThread goes through it.
	 */
	private Handler handler = new Handler();
		
	private SearchThread searchThread;
	
	/**
	 * Prevents a second registration; the receiver is registered in onCreate and removed in
	 * onDestroy, so it follows the fragment's lifetime rather than its view's.
	 */
	private boolean receiverRegistered = false;

	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("wifi  connected")){
				} else if (action.equals("wifi disconnected")) {

				}
		}
	};

    private void registerWifiReceiver(){
    	if (!receiverRegistered) {
    		// The action strings here must match the checks in onReceive character for character,
    		// spacing included, for either branch to be taken.
    		IntentFilter iFilter = new IntentFilter();
    		iFilter.addAction("wifi  connected"); //wifi连接上
    		iFilter.addAction("wifi disconnected");
    		// Android 14 and later require an explicit exported flag when a receiver is registered
    		// at runtime; earlier versions use the two-argument call.
    		if (AndroidVersion.instance.isAndroid14OrLater()) {
				getActivity().registerReceiver(wifiReceiver, iFilter, Context.RECEIVER_EXPORTED);
			} else {
				getActivity().registerReceiver(wifiReceiver, iFilter);
			}
    		receiverRegistered = true;
    	}
    }
    
	private void unregisterWifiReceiver() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(wifiReceiver);
		}
    }
	
	/**
	 * Reads the size of the UpnpDeviceManager singleton's master list; it is called on
	 * SearchThread, not on the UI thread.
	 */
	private int getDeviceCount() {
	    UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
	    return manager.getMasterDeviceItems().size();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        registerWifiReceiver();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused across onCreateView calls; it is inflated without a
        // parent, so container supplies no layout parameters.
        if(rootView==null){
            rootView   = inflater.inflate(R.layout.frag_fabriq_link_search1, null);
        }

        // initView must run first because bindSlots and updateTheme dereference the views it looks
        // up.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        unregisterWifiReceiver();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(handler!=null){
			// Drops updateSearchResult runnables still queued, so none of them touches views that
			// are being torn down.
			handler.removeCallbacksAndMessages(null);
		}

		// These keys are the ones updateTheme fills, so both bitmaps are decoded again the next
		// time the view is created.
		WAApplication.instance.removeBitmapFromCache("devicesearch_bg_fabriq_001");
		WAApplication.instance.removeBitmapFromCache("global_launchflow_fabriq_001");
	}

	@Override
	public void onPause() {
		super.onPause();

		// stopSearch only clears the running flag; the thread finishes its current sleep and may
		// post one more result, which then sees searchThread as null and skips the counter-based
		// finish and navigation.
		if (searchThread != null) {
			searchThread.stopSearch();
			searchThread = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		//断网则直接退回
		if(NetworkUtils3.isNetworkDisconnected()){
		    ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NOWIFI);
		    // Returning here leaves no search running and the texts unchanged until the next
		    // resume.
		    return;
		}

		//开始搜索设备
        if (searchThread == null) {
            // onPause normally nulls the field, so each resume starts a new thread whose check and
            // prompt counters begin at zero.
            searchThread = new SearchThread();
            searchThread.start();
        }

		// These resets run before any result from the new thread, because its first post follows a
		// one-second sleep and is queued on this same UI-thread handler.
		searchingText.setText(ResourceUtils.getString("Search for existing speaker..."));
		searchResultText.setText("");
		searchResultText.setVisibility(View.INVISIBLE);
		searchHintText.setText("");
		searchHintText.setVisibility(View.INVISIBLE);
		feedbackText.setVisibility(View.INVISIBLE);
		addDeviceButton.setVisibility(View.INVISIBLE);
    }

	public void initUtils() {
		updateTheme();
	}

	public void initView() {
		resources = WAApplication.instance.getResources();
		searchingText = (TextView) rootView.findViewById(R.id.vtxt_searching);
		searchResultText = (TextView)rootView.findViewById(R.id.vtxt_search_result);
		searchHintText = (TextView)rootView.findViewById(R.id.vtxt_search_hint);
		feedbackText = rootView.findViewById(R.id.vtxt_feedback);
		addDeviceButton = (Button) rootView.findViewById(R.id.vbtn_add_device);
		logoView = (ImageView) rootView.findViewById(R.id.vlogo);

		addDeviceButton.setText(ResourceUtils.getString("GET STARTED"));
		// Needs feedbackText, so it comes after the lookups above.
		setupFeedbackLink();
	}

	public void bindSlots(){
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The button does nothing unless AppConfig.enableDirectAddDevice is set.
            	if (AppConfig.enableDirectAddDevice) {
                    DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        
                    // Goes straight to network selection only when isConnectedToZentaliaAp holds
                    // and the selected device's netstat is not 2. Otherwise the user picks the
                    // device first.
                    if (NetworkUtils3.isConnectedToDeviceAp() && selectedDevice != null && selectedDevice.devStatus.netstat != 2){
                        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                    } else {
                        // The same flag as in updateSearchResult picks which device-picking step
                        // follows.
                        if (AppConfig.useDirectDeviceList) {
                            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                        } else {
                            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                        }
                    }
            	}
            }
        });
	}

	@Override
	public void onClick(View view) {
	}
	
	/**
	 * One instance exists per resumed period; it loops until running is cleared or the timeout
	 * branch returns.
	 */
	class SearchThread extends Thread {
	    /**
	     * Volatile because stopSearch writes it from the UI thread while runSearchLoop reads it on
	     * this thread.
	     */
	    private volatile boolean running = true;
	    private long lastActiveTime = 0;
	    /**
	     * Compared with the milliseconds elapsed since lastActiveTime; while it is Long.MAX_VALUE,
	     * the timeout branch does not produce a finished result.
	     */
	    private long timeoutMillis = Long.MAX_VALUE;
	    private long currentTime = 0;
	    /**
	     * Both counters advance only inside updateSearchResult's posted runnable: checkCounter
	     * when devices are found, promptCounter when none are.
	     */
	    private AtomicInteger checkCounter = new AtomicInteger(0);
	    private AtomicInteger promptCounter = new AtomicInteger(0);

	    private void runSearchLoop() {
	    	lastActiveTime = System.currentTimeMillis();

	    	do {
				try {
					// The sleep comes before the first check, so the first result arrives about
					// one second after start.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the iteration carries on with the network
					// check.
					e.printStackTrace();
				}

				//断网后延迟拿时间
				if(NetworkUtils3.isNetworkDisconnected()){
		        	// Moving lastActiveTime forward while offline keeps time without network out
		        	// of the timeout; continue in a do-while still tests running.
		        	lastActiveTime = System.currentTimeMillis();
		        	continue;
				}

				//超时退出
				currentTime = System.currentTimeMillis();
		        if (currentTime - lastActiveTime >= timeoutMillis) {
		        	int deviceCount = getDeviceCount();
		            // finished is true here, which finishes the activity if devices were found.
		            updateSearchResult(deviceCount, true);
		            running = false;
		            return;
		        }

			    int deviceCount = getDeviceCount();
			    updateSearchResult(deviceCount, false);
	        } while (running);
	    }


		public boolean isPastInitialChecks() {
			// getAndAdd returns the value from before the increment, so the first two calls return
			// false; with a connected device found on every tick, the activity finishes on the
			// third tick.
			return checkCounter.getAndAdd(1) >= 2;
		}

		public boolean isPastPromptLimit() {
			// Same pattern with a limit of 5: calls one to five return false, so the flow moves on
			// at the sixth empty tick, counted whether or not the empty ticks are consecutive.
			return promptCounter.getAndAdd(1) >= 5;
		}
	    
		public void stopSearch() {
	        running = false;
	    }

		@Override
		public void run() {
			super.run();
			runSearchLoop();
		}
	}
	
	/**
	 * The body runs on the handler's thread; the getActivity check drops results that arrive after
	 * the fragment has detached.
	 */
	private void updateSearchResult(int deviceCount, boolean finished) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity()==null){
					return;
				}

				if (deviceCount > 0) {
					String foundDevices;
					// deviceCount is at least 1 here, so this branch means exactly one device and
					// uses the singular string.
					if (deviceCount <= 1) {
						foundDevices = ResourceUtils.getString("adddevice_Found____device");
					} else {
						foundDevices = ResourceUtils.getString("adddevice_Found____devices");
					}

					// The count is passed as a string argument to the localized format.
					searchResultText.setText(String.format(foundDevices, String.valueOf(deviceCount)));
					searchResultText.setVisibility(View.VISIBLE);
					addDeviceButton.setVisibility(View.INVISIBLE);
					feedbackText.setVisibility(View.INVISIBLE);
					searchHintText.setText("");
					searchHintText.setVisibility(View.INVISIBLE);
					// checkDeviceConnection is inherited; when it returns false, the hint and the
					// add-device button are shown and the screen stays open.
					boolean connected = checkDeviceConnection();
				    if (!connected) {
				        Logger2.e("DIRECT-LINK", "FragEasyLinkNewSearchDevices  phone connected to speaker and speaker is not connected to internet.");
				        String hintTxt = ResourceUtils.getString("The device is not connected to the Wi-Fi network yet. Click \"ADD DEVICE\" to connect it to network.");
				        searchHintText.setText(hintTxt);
				        searchHintText.setVisibility(View.VISIBLE);
			        	addDeviceButton.setVisibility(View.VISIBLE);
			        }

					// isPastInitialChecks is evaluated before connected, so its counter advances
					// on every tick that finds a device, whether or not that device is connected.
					if (searchThread != null
							&& searchThread.isPastInitialChecks()
							&& connected
						    && getActivity() != null) {
					    getActivity().finish();
					}
					
					// A finished search with devices found finishes the activity whether or not
					// the device is connected.
					if (finished && getActivity() != null) {
						getActivity().finish();
					}
				} else {
					// Empty ticks only advance promptCounter; until it passes its limit, the
					// screen keeps showing the searching text.
					if (searchThread != null && searchThread.isPastPromptLimit()) {
						searchResultText.setText("");
						if (AppConfig.useDirectDeviceList) {
							((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
						} else {
							((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the line as the prompt followed by the link text and makes only the link part
	 * clickable, opening FeedbackActivity.
	 */
	private void setupFeedbackLink() {
		if (feedbackText == null) {
			return;
		}

		String prompt = ResourceUtils.getString("adddevice_Any_Problems_");
		String linkTxt = ResourceUtils.getString("adddevice_Give_Us_Feedback");
		String fullTxt = prompt + linkTxt;

		// The span starts where linkTxt is first found: for a 14-character prompt that does not
		// contain it, the index is 14 and the span runs to the end; if the index is 0, the view
		// keeps its layout text.
		int index = fullTxt.indexOf(linkTxt);
		if (index > 0) {
			Spannable span = new SpannableString(fullTxt);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if(getActivity()!=null){
						getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// Draws the link in the theme highlight colour with no underline.
					ds.setColor(ThemeColors.highlightColor);
					ds.setUnderlineText(false);
				}
			};

			span.setSpan(clickableSpan, index, fullTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			feedbackText.setText(span);
			// A transparent highlight avoids a coloured block when the link is pressed;
			// LinkMovementMethod is what lets the ClickableSpan receive taps.
			feedbackText.setHighlightColor(Color.TRANSPARENT);
			feedbackText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Decodes each image once and keeps it in the application bitmap cache under its resource
	 * name, and falls back to a colour when decoding yields null; it does nothing before rootView
	 * exists.
	 */
	public void updateTheme() {
		if (rootView == null) {
			return;
		}

		Bitmap bgBitmap = WAApplication.instance.getBitmapFromCache("devicesearch_bg_fabriq_001");
		if (bgBitmap == null) {
            bgBitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getDrawableId("devicesearch_bg_fabriq_001"));
            WAApplication.instance.putBitmapCache("devicesearch_bg_fabriq_001", bgBitmap);
        }

		if (bgBitmap != null) {
            rootView.setBackground(new BitmapDrawable(bgBitmap));
		} else {
			rootView.setBackgroundColor(resources.getColor(R.color.color_44a1dc));
		}

		//应用图标
        if(logoView.getVisibility()==View.VISIBLE){
            // The logo is loaded only when the layout shows the logo view.
            Bitmap logoBitmap = WAApplication.instance.getBitmapFromCache("global_launchflow_fabriq_001");
            if (logoBitmap == null) {
                logoBitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getDrawableId("global_launchflow_fabriq_001"));
                WAApplication.instance.putBitmapCache("global_launchflow_fabriq_001", logoBitmap);
            }

            if (logoBitmap != null) {
                logoView.setImageBitmap(logoBitmap);
            } else {
                logoView.setBackgroundColor(resources.getColor(R.color.transparent));
            }
        }
	}
}
