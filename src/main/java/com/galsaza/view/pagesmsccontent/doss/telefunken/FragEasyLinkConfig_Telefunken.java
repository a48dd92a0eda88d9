/*
 * Runs a Wi-Fi link setup screen. When its view is created, it starts a SmartLinkManager with the
 * current SSID on a background thread. A one-second Timer then updates a percentage and sends
 * EASYLINK UPnP searches, while the fragment observes UpnpManager for device notifications. The
 * first DEVICE_ON_LINE notification stops the link, stores the device's security mode and opens a
 * FragEasyLinkDeviceStatus for its IP and UUID; passing EzLinkTimeouts.LINK_TIMEOUT instead shows
 * a timeout tip and goes to the retry step. The static smartLink is shared by instances, so each
 * new view stops and replaces it, and the back button and onDestroy stop and clear it.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidwiimusdk.library.smartlinkver2.NotifyType;
import com.androidwiimusdk.library.smartlinkver2.MediaItemRegistry;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkManager;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkDeviceStatus;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.UpnpManager;
import org.teleal.cling.model.message.header.EASYLINKHeader;

import app.resources3.ResourceUtils;
import nc.SpeakerConfigurator;
import ezlink.EzLinkTimeouts;

public class FragEasyLinkConfig_Telefunken extends FragEasyLinkBackBase implements Observer {

    private View rootView = null;

    private ImageView waitingIcon = null;
    private TextView percentView = null;
    private Button prevButton = null;

    Handler handler = new Handler();
    /**
     * Lets only one online notification through in update(), which sets it to true;
     * connectRunnable sets it back to false each time it starts a new attempt.
     */
    private AtomicBoolean connectPending = new AtomicBoolean(false);
    Timer timer = null;
    /**
     * Wall-clock milliseconds when the current attempt began; checkTimeout measures progress from
     * it.
     */
    long startTime = 0;

    /**
     * Static, so it outlives this fragment and is shared with any other instance; initView stops
     * and replaces any manager left here.
     */
    public static SmartLinkManager smartLink = null;

    public void initUtils() {

    }

    /**
     * Runs on the thread created in startConnectThread, not the UI thread, so the Timer and link
     * start here while UI changes go through handler.
     */
    final Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            final SmartLinkManager link = smartLink;
            if (link == null) {
                return;
            }
            // Cancelling an earlier Timer keeps a single tick loop if this runnable runs again.
            if (timer != null) {
                timer.cancel();
            }
            startTime = System.currentTimeMillis();
            // Updates the progress once a second until the link times out
            timer = new Timer();
            // The first tick has zero delay, so the percentage shows 0% right away.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkTimeout();
                }
            }, 0, 1000);

            // Cleared only after the timer is scheduled, so update() accepts an online device for
            // this new attempt.
            connectPending.set(false);

            String ssid = ((LinkDeviceAddActivity) getActivity()).getCurrentSsid();
            link.setProductType(ProductType.MAINMUZO);
            link.setCallback(new MediaItemRegistry() {
                @Override
                public void onDeviceInfo(Map map) {
                    // Device info is passed to the same UpnpManager.getInstance() object this
                    // fragment observes, which is how update() receives it.
                    UpnpManager.getInstance().reportDeviceOnline(map);
                }
            });
            link.start(ssid);
        }
    };

    /**
     * Stops UPnP notifications, the tick loop and the manager but leaves the static field set;
     * only onDestroy and the back button null it.
     */
    private void stopSmartLink() {
        UpnpManager.getInstance().deleteObserver(this);
        if (timer != null) {
            timer.cancel();
        }
        if (smartLink != null) {
            smartLink.stop();
            smartLink.stopSending();
            smartLink.stopListening();
            smartLink.release();
        }
    }

    /**
     * Builds the status fragment through handler, since update() may be called off the UI thread;
     * if the replace throws, it falls back to the music content screen when the activity is still
     * attached.
     */
    private void notifyDeviceOnline(final String ip, final String uuid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragEasyLinkDeviceStatus fragment = new FragEasyLinkDeviceStatus();
                    fragment.setIp(ip);
                    fragment.setUuid(uuid);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).openMusicContent();
                    }
                }
            }
        };
        handler.post(runnable);
    }

    private void goToRetry() {
        // A timeout can fire after the fragment is detached, so a null activity just skips
        // navigation.
        if (getActivity() == null) return;

        if (getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }

    /**
     * Called on the Timer thread each second. Example: with a LINK_TIMEOUT of 60000 ms, 15000 ms
     * elapsed posts "25%"; once elapsed exceeds 60000 the link is stopped and the timeout tip and
     * retry step are posted.
     */
    private void checkTimeout() {
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > EzLinkTimeouts.LINK_TIMEOUT) {
            stopSmartLink();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        String toast = ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout");
                        WAApplication.instance.showDialogTip(getActivity(), true, toast);
                    }
                    goToRetry();
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The int cast truncates, so 14990 of 60000 ms shows 24%; elapsed exactly
                    // equal to the timeout still takes this branch and shows 100%.
                    final String percent = (int) (elapsed * 100.0 / EzLinkTimeouts.LINK_TIMEOUT) + "%";
                    percentView.setText(percent);
                }
            });

            // Each tick re-sends a UPnP search with the EASYLINK header; it is skipped while the
            // application has no upnpService.
            sendEasyLinkDiscovery();
        }
    }

    private void sendEasyLinkDiscovery() {
        AndroidUpnpService service = WAApplication.instance.upnpService;
        if (service != null) {
            service.getControlPoint().search(new EASYLINKHeader());
        }
    }

    private void startIconRotation() {
        // One full turn about the icon's center every 3 seconds, repeated without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());

        waitingIcon.startAnimation(rotate);
    }

    private void startSmartLink() {
        // Registered before the connect thread starts, so notifications raised once the link
        // starts reach update().
        UpnpManager.getInstance().addObserver(this);
        startConnectThread();
    }

    private void startConnectThread() {
        new Thread(connectRunnable).start();
    }


    public void bindSlots() {
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back cancels the attempt: ticks stop and the shared manager is stopped and
                    // cleared before moving to the WPS step.
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (smartLink != null) {
                        smartLink.stop();
                        smartLink = null;
                    }
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                }
            });
        }

    }

    TextView configNetText, waitText;

    public void initView() {
        waitingIcon = (ImageView) rootView.findViewById(R.id.dev_search_cache);

        percentView = (TextView) rootView.findViewById(R.id.dev_search_cache_hint);

        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);

        configNetText = (TextView) rootView.findViewById(R.id.txt_config_net);
        waitText = (TextView) rootView.findViewById(R.id.txt_wait);

        if (prevButton != null) {
            prevButton.setText(ResourceUtils.getString("adddevice_BACK"));
        }
        if (waitText != null) {
            waitText.setText(ResourceUtils.getString("adddevice_Please_wait"));
        }
        if (configNetText != null) {
            configNetText.setText(ResourceUtils.getString("Configuring your network"));
        }

        // A manager left in the static field by an earlier view or instance is stopped before a
        // new one is made for the current activity.
        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }
        smartLink = new SmartLinkManager(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpnpManager.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; a reused view must be detached from
        // its old parent before being returned, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config_telefunken, null);
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null)
                viewGroup.removeView(rootView);
        }

        initView();
        bindSlots();
        initUtils();
        startIconRotation();

        // Every view creation starts a fresh connect attempt with the manager initView just
        // created.
        startSmartLink();
        return rootView;
    }

    @Override
    public void onDestroy() {
        UpnpManager.getInstance().deleteObserver(this);
        UpnpManager.getInstance().deleteObserver(this);
        if (timer != null) {
            timer.cancel();
        }
        // Unlike stopSmartLink, this also nulls the shared field, so connectRunnable returns early
        // if it runs later.
        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }
        super.onDestroy();
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof UpnpManager.DeviceNotification) {
            UpnpManager.DeviceNotification notification = (UpnpManager.DeviceNotification) data;
            NotifyType type = notification.getType();
            boolean pending = connectPending.get();
            // Only the first device that comes online is handled
            if (type == NotifyType.DEVICE_ON_LINE && !pending) {
                connectPending.set(true);
                stopSmartLink();
                Map<String, String> param = notification.getDeviceInfo();

                // The security mode is stored per IP with SpeakerConfigurator before the status
                // screen opens for that IP and UUID.
                String uuid = param.get("UUID");
                String ip = param.get("IP");

                String security = param.get("SECURITY_MODE").toString();

                SpeakerConfigurator.setSecurityMode(ip, security);
                notifyDeviceOnline(ip, uuid);
            }
        }
    }
}
