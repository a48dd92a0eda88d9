/*
 * Hosts a content area and a sliding-up panel that holds a play-control fragment, and exposes
 * static helpers so other code can swap, refresh, show or hide those parts. Static fields (the
 * root view, the panel, the panel state and the last committed play fragment) are shared by every
 * instance and by the static methods. onCreate restores the panel state, registers observers and a
 * broadcast receiver, and may start a memory-watch thread. onCreateView then builds or reuses the
 * root view, initView caches its children and sets up the panel, and bindSlots wires the click
 * handlers. showPlayControl picks the play-control fragment type from the device's current source.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.slideuplayout.SlidingUpPanelLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.FuzzyBackground;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.ThemeUtils;
import com.galsaza.view.pagesmsccenter.AlexaPlayControlFragment;
import com.galsaza.view.pagesmsccenter.AllPlayViewFragment;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccenter.JalsaLinPlayViewFragment;
import com.galsaza.view.pagesmsccenter.LPRPlayControlFragment;
import com.galsaza.view.pagesmsccenter.NewPlayControlFragment;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;
import com.galsaza.view.pagesmsccenter.SleepSoundPlayControlFragment;
import com.galsaza.view.pagesmsccenter.SpotifyPlayControlFragment;
import com.galsaza.view.pagesmsccenter.TuneInPlayControlFragment;

import java.util.Observable;

import app.playmore.QualityShowMessage;

import config.AppConfig;
import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;

import alarm.AlarmContextManager;

/**
 * Hosts the content pages and the sliding-up play control panel.
 */
@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("deprecation")
public class FragMenuContentCT extends FragMenuContentCTBottom {

    /**
     * Bound to the main looper, so runnables posted from observer callbacks or other threads run
     * on the UI thread and can touch views.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by showPlayControl, showLprPlayControl and showTuneInPlayControl, and cleared by
     * clearCurrentPlayFragment. These methods compare its type to skip re-committing the same
     * kind. setupSlidingPanel commits its default fragment without updating this field.
     */
    private static Fragment currentPlayFragment = null;
    public static View rootView;
    public static RelativeLayout footerLayout;
    private static RelativeLayout loadingLayout;
    public static SlidingUpPanelLayout slidingLayout;
    private static View emptyClickView;
    /**
     * The panel slide listener writes this flag, onSaveInstanceState and onCreate carry it across
     * recreation, and setPanelExpanded and slideReceiver read it to skip an expand or collapse
     * that would not change anything.
     */
    public static boolean panelCollapsed = true;

    /**
     * Cleared when the panel finishes expanding or collapsing; no code in this class sets it to
     * true.
     */
    public static boolean panelOpenPending = false;

    private ImageView shadowView;
    static RelativeLayout headerLayout;
    ImageView sourceHomeIcon;
    TextView deviceNameText;
    ImageView deviceHomeIcon;
    /**
     * Lets onDestroy unregister slideReceiver only when this instance's onCreate registered it.
     */
    boolean receiverRegistered = false;
    /**
     * Tests the device's source predicates in a fixed order, and the first match wins. For
     * example, a device for which both isSpotifyPlay and isTuneInPlay are true, with both flags
     * enabled, gets SpotifyPlayControlFragment. Every branch except the Zentalia radio and
     * sleep/device branches also needs an AppConfig flag. If the stored fragment already has the
     * chosen type, nothing is committed. A null activity or a layout without the vplayctrl
     * container also returns without change.
     */
    public static void showPlayControl(FragmentActivity parentFrag, DeviceInfoExt ext) {
        if (null == parentFrag) {
            return;
        }

        FrameLayout frameLayout = (FrameLayout) parentFrag.findViewById(R.id.vplayctrl);
        if (frameLayout == null) {
            return;
        }

        FragmentManager fragmentManager = parentFrag.getSupportFragmentManager();
        BasePlayView fragment = null;

        // Compares against the static record of the last committed fragment, not against what the
        // FragmentManager currently holds in the container.
        Fragment currentFragment = currentPlayFragment;
        if (ext.isNewJalsaLin() && AppConfig.isJalsaLinEnabled) { // new jalsalin
            if (currentFragment != null && currentFragment instanceof JalsaLinPlayViewFragment) {
                return;
            }
            fragment = new JalsaLinPlayViewFragment();

        } else if (ext.isAlexaOrPandora() && AppConfig.isAlexaEnabled) {// alexa
            if (currentFragment != null && currentFragment instanceof AlexaPlayControlFragment) {
                return;
            }
            fragment = new AlexaPlayControlFragment();

        } else if (ext.isSpotifyPlay() && AppConfig.isSpotifyEnabled) { // spotify
            if (currentFragment != null && currentFragment instanceof SpotifyPlayControlFragment) {
                return;
            }
            fragment = new SpotifyPlayControlFragment();

        } else if (ext.isZentaliaRadioPlay()) {
            if (currentFragment != null && currentFragment instanceof LPRPlayControlFragment) {
                return;
            }
            fragment = new LPRPlayControlFragment();

        } else if (ext.isTuneInPlay() && AppConfig.isTuneInEnabled) { // tunein
            if (currentFragment != null && currentFragment instanceof TuneInPlayControlFragment) {
                return;
            }
            fragment = new TuneInPlayControlFragment();

        } else if (ext.isSleepSound() || ext.isDeviceSound()) {// sleep,device
            if (currentFragment != null && currentFragment instanceof SleepSoundPlayControlFragment) {
                return;
            }
            fragment = new SleepSoundPlayControlFragment();

        } else {
            if (AppConfig.isNewPlayControlEnabled) {
                if (currentFragment != null && currentFragment instanceof NewPlayControlFragment) {
                    return;
                }
                fragment = new NewPlayControlFragment();

            } else {
                if (currentFragment != null && currentFragment instanceof PlayControlFragment) {
                    return;
                }
                fragment = new PlayControlFragment();
            }

        }
        // updatePlayControl and setSlidingFragmentVisible find the fragment by the "sliding up"
        // tag.
        fragmentManager.beginTransaction().replace(R.id.vplayctrl, fragment, "sliding up").commit();
        // commit only schedules the transaction, but the field is set at once. A second call made
        // before the transaction runs already sees the new type and returns early.
        currentPlayFragment = fragment;
    }

    /**
     * Always uses the radio play control. Unlike showPlayControl, it does not check for a null
     * activity or a missing container.
     */
    public static void showLprPlayControl(FragmentActivity parentFrag) {
        FragmentManager fragmentManager = parentFrag.getSupportFragmentManager();
        BasePlayView fragment = null;

        Fragment currentFragment = currentPlayFragment;
        if (currentFragment != null && currentFragment instanceof LPRPlayControlFragment) {
            return;
        }
        fragment = new LPRPlayControlFragment();
        fragmentManager.beginTransaction().replace(R.id.vplayctrl, fragment, "sliding up").commit();
        currentPlayFragment = fragment;
    }

    public static void showTuneInPlayControl(FragmentActivity parentFrag) {
        if (null == parentFrag) {
            return;
        }
        FragmentManager fragmentManager = parentFrag.getSupportFragmentManager();
        BasePlayView fragment = null;

        Fragment currentFragment = currentPlayFragment;
        if (currentFragment != null && currentFragment instanceof TuneInPlayControlFragment) {
            return;
        }
        fragment = new TuneInPlayControlFragment();
        // In Muzo mode nothing is committed, yet the fragment is still stored as current. Later
        // TuneIn requests therefore return early without committing.
        if (!AppConfig.isMuzoMode)
            fragmentManager.beginTransaction().replace(R.id.vplayctrl, fragment, "sliding up").commit();
        currentPlayFragment = fragment;
    }

    /**
     * Looks the fragment up by tag rather than through currentPlayFragment. Only
     * PlayControlFragment and NewPlayControlFragment are notified, and any other play fragment
     * type is left untouched.
     */
    public static void updatePlayControl(FragmentActivity parentFrag) {
        if (null == parentFrag) {
            return;
        }

        Fragment currentFragment = parentFrag.getSupportFragmentManager().findFragmentByTag("sliding up");

        if (currentFragment == null) {
            return;
        }

        if (currentFragment instanceof PlayControlFragment) {
            ((PlayControlFragment) currentFragment).updatePlayView();
        } else if (currentFragment instanceof NewPlayControlFragment) {
            ((NewPlayControlFragment) currentFragment).onPlayHidden();
        }
    }

    /**
     * Commits a default play fragment only when vplayctrl is empty, so a fragment restored by the
     * FragmentManager after recreation stays in place. The default is chosen in this order:
     * AllPlayViewFragment, then NewPlayControlFragment, then PlayControlFragment. Needs rootView
     * and an attached activity, which initView provides.
     */
    private void setupSlidingPanel() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        LoadingBaseFragment fragment = null;
        Fragment bottomFragment = fragmentManager.findFragmentById(R.id.vplayctrl);
        Fragment middleFragment = fragmentManager.findFragmentById(R.id.vfrag);

        if (bottomFragment == null) {

            if (AppConfig.isAllPlayViewEnabled) {
                fragment = new AllPlayViewFragment();
            } else if (AppConfig.isNewPlayControlEnabled) {
                fragment = new NewPlayControlFragment();
            } else {
                fragment = new PlayControlFragment();
            }
            // currentPlayFragment is not set here, so a later showPlayControl compares against an
            // older value or null and replaces this default.
            fragmentManager.beginTransaction().replace(R.id.vplayctrl, fragment, "sliding up").commit();
        }

        if (!AppConfig.isMuzoMode) {
            if (middleFragment == null) {

                middleFragment = new FragMenuContentPlaceHolder();

                // The placeholder goes on the back stack, so a back press pops it off vfrag.
                fragmentManager.beginTransaction().add(R.id.vfrag, middleFragment).addToBackStack(null).commit();
            }
        }

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // With a height of zero, the collapsed panel shows no strip; it opens only through
        // expandPanel calls.
        slidingLayout.setPanelHeight(0);

        if (AppConfig.isMuzoMode) {
            slidingLayout.setEnabled(false);
            // The panel cannot be dragged in this mode, so it is opened once here.
            setPanelExpanded(getActivity(), true);
            // No slide listener follows the panel here, so its state is set as it stays
            panelCollapsed = false;
        } else {
            slidingLayout.setEnabled(true);
            slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelExpanded(View panel) {
                    super.onPanelExpanded(panel);

                    // The listener runs only after the animation ends, so the flag and the play
                    // fragment's visibility hint follow the real panel state.
                    panelCollapsed = false;
                    FragMenuContentCT.panelOpenPending = false;
                    FragMenuContentCT.setSlidingFragmentVisible(getActivity(), true);
                }

                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    super.onPanelSlide(panel, slideOffset);
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    super.onPanelCollapsed(panel);
                    panelCollapsed = true;
                    FragMenuContentCT.panelOpenPending = false;
                    // Sent by action string to any receiver that listens for it; MenuSlideModel
                    // observers are then told the panel has hidden.
                    WAApplication.instance.sendBroadcast(new Intent("play controller volume bar hide"));
                    MenuSlideModel.getInstance().notifyFragmentHide();
                }
            });
        }
    }

    /**
     * Reads this process's own memory figures. dalvikPrivateDirty is in kB, so integer division by
     * 1024 gives whole MB. For example, 87,040 kB gives 85, which is not above 85, so no
     * collection runs; 88,064 kB gives 86 and triggers System.gc.
     */
    private void releaseMemoryIfHigh() {
        ActivityManager activityMgr = (ActivityManager) WAApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityMgr == null) {
            return;
        }

        int mypid = android.os.Process.myPid();

        // One pid is passed in, so the returned array has one matching entry, read as infos[0].
        Debug.MemoryInfo[] infos = activityMgr.getProcessMemoryInfo(new int[] {mypid});

        Debug.MemoryInfo mi = infos[0];
        // collect garbage once the private dalvik heap exceeds 85 MB
        if (mi.dalvikPrivateDirty / 1024 > 85) {
            System.gc();
        }
    }

    /**
     * The work is posted to the UI thread, so callers may be on any thread. Views are removed from
     * vfrag directly, not through the FragmentManager, so fragment records are left as they are.
     */
    public static void clearFragmentContainer(FragmentActivity parentFrag) {
        if (null == parentFrag)
            return;

        parentFrag.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == rootView)
                    return;
                ViewGroup vg = (ViewGroup) rootView.findViewById(R.id.vfrag);
                if (vg != null)
                    vg.removeAllViews();
            }
        });
    }

    /**
     * Makes the next showPlayControl call commit a fragment even when its type matches the one
     * shown before.
     */
    public void clearCurrentPlayFragment() {
        currentPlayFragment = null;
    }

    /**
     * The work is posted to the main handler, so it may be called from any thread. If initView has
     * not run yet, headerLayout is null and the post does nothing.
     */
    public static void setHeaderVisible(final boolean visible) {
        Handler mainHandler = FragMenuContentCT.mainHandler;
        if (null == mainHandler)
            return;
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (null == headerLayout) {
                    return;
                }
                headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Touches views directly without posting, so callers must be on the UI thread. Does nothing
     * before initView has set loadingLayout. While the loading view is shown,
     * RUDY_ViewPagerCompat.bScrollLeftRight is false; hiding it sets the flag back to true.
     */
    public static void showLoadingDialog(CusDialogProgItem cusDialogProgItem) {
        if (null == cusDialogProgItem)
            return;
        if (null != loadingLayout) {
            if (cusDialogProgItem.visible) {
                loadingLayout.setVisibility(View.VISIBLE);

                TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_loading_title);
                if (tvTitle != null) {
                    tvTitle.setText(cusDialogProgItem.message);
                    tvTitle.setTextColor(ThemeColors.titleTextColor);
                }
                RUDY_ViewPagerCompat.bScrollLeftRight = false;
            } else {
                loadingLayout.setVisibility(View.GONE);
                RUDY_ViewPagerCompat.bScrollLeftRight = true;
            }
        }
    }

    private void setEmptyClickVisible(boolean pVisible) {
        if (null != emptyClickView) {
            emptyClickView.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes the visibility hint only to PlayControlFragment, NewPlayControlFragment or
     * AllPlayViewFragment. The other play-control types get no hint.
     */
    public static void setSlidingFragmentVisible(FragmentActivity parentFrag, boolean visible) {
        if (null == parentFrag)
            return;
        Fragment fragment = parentFrag.getSupportFragmentManager().findFragmentByTag("sliding up");

        if (fragment == null) {
            return;
        }

        if (fragment instanceof PlayControlFragment) {
            ((PlayControlFragment) fragment).setUserVisibleHint(visible);
        } else if (fragment instanceof NewPlayControlFragment) {
            ((NewPlayControlFragment) fragment).setUserVisibleHint(visible);
        } else if (fragment instanceof AllPlayViewFragment) {
            ((AllPlayViewFragment) fragment).setUserVisibleHint(visible);
        }
    }

    /** A page opened from the menu shows under the play panel, so the panel is collapsed. */
    public static void showMenu(FragmentActivity parentFrag) {
        setPanelExpanded(parentFrag, false);
    }

    /**
     * Asks the panel to expand or collapse only when panelCollapsed says it is in the other state.
     * panelCollapsed itself changes later, in the slide listener. The quality message is posted
     * 1500 ms after every call, even when the panel did not move. The visibility hint is set at
     * once: calling with expand true while panelCollapsed is already false skips expandPanel but
     * still sets the hint to true.
     */
    public static void setPanelExpanded(FragmentActivity parentFrag, boolean expand) {
        if (null == parentFrag)
            return;
        if (expand) {
            if (panelCollapsed) {
                if (slidingLayout != null)
                    slidingLayout.expandPanel();
            }

        } else {
            if (!panelCollapsed) {
                if (slidingLayout != null)
                    slidingLayout.collapsePanel();
            }
        }
        if (AppConfig.isQualityMessageEnabled) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new QualityShowMessage());
                }

            }, 1500);
        }

        setSlidingFragmentVisible(parentFrag, expand);
    }

    @SuppressLint("RtlHardcoded")
    public void initView() {
        footerLayout = (RelativeLayout) rootView.findViewById(R.id.vfooter);
        emptyClickView = rootView.findViewById(R.id.iv_empty_click);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.item_ct_header);
        sourceHomeIcon = (ImageView) rootView.findViewById(R.id.iv_sourcehome);
        deviceNameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
        deviceHomeIcon = (ImageView) rootView.findViewById(R.id.iv_devicehome);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.v_loading_img);

        // The loading image's background must be an AnimationDrawable, or this cast throws;
        // setOneShot(false) makes it loop.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        if (rootView.findViewById(R.id.vfrag) != null) {
        	// In Muzo mode vfrag keeps the background from its layout; otherwise it takes the
        	// theme color.
        	if(AppConfig.isMuzoMode) {
                
            } else {
                rootView.findViewById(R.id.vfrag).setBackgroundColor(ThemeColors.backgroundColor);
            }
        }
        rootView.setBackgroundColor(ThemeColors.backgroundColor);

        setupSlidingPanel();
    }

    /**
     * The home icons act only when the host activity is a MusicContentPagersActivity, and do
     * nothing otherwise. The primary click action, set through the inherited
     * setClickActionListener, expands the panel.
     */
    public void bindSlots() {
        if (sourceHomeIcon != null) {
            sourceHomeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MusicContentPagersActivity)
                        ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                }
            });
        }

        if (deviceHomeIcon != null) {
            deviceHomeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MusicContentPagersActivity)
                        ((MusicContentPagersActivity) getActivity()).showNoDevicePage(true);
                }
            });
        }

        setClickActionListener(new ClickActionListener() {
            @Override
            public void onSecondaryClick(View v) {
            }

            @Override
            public void onPrimaryClick(View v) {
                if (slidingLayout != null)
                    slidingLayout.expandPanel();
            }
        });

        emptyClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts only when WAApplication.startCount equals 82; any other value
                // makes it do nothing.
                if (WAApplication.startCount == 82) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                    }
                    emptyClickView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the inherited refreshPage once the activity exists; onResume runs it again on every
        // return.
        refreshPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            panelCollapsed = savedInstanceState.getBoolean("isSlidingUpPanelCollapsed");
        }

        FuzzyBackground.getInstance().addObserver(this);
        MenuSlideModel.getInstance().addObserver(this);

        AlarmContextManager.getInstance().addObserver(this);
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("expand slide");
            filter.addAction("expand slide and navigate middle");
            filter.addAction("ct header alias");

            // On Android 14 and later, a receiver registered at runtime must state whether it is
            // exported. RECEIVER_EXPORTED lets broadcasts from outside the app reach it.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                getActivity().registerReceiver(slideReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(slideReceiver, filter);
            }
        }

        // The loop wakes every 20 seconds and checks memory only when UpnpDeviceManager has at
        // least one master device. An interrupt is printed and the loop keeps going, so the thread
        // runs for the life of the process.
        if (!threadStarted) {
            threadStarted = true;
            Thread t = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(20 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (UpnpDeviceManager.getInstance() == null) {
                            continue;
                        }
                        if (UpnpDeviceManager.getInstance().getMasterDeviceItems() == null) {
                            continue;
                        }
                        if (UpnpDeviceManager.getInstance().getMasterDeviceItems().size() <= 0) {
                            continue;
                        }
                        releaseMemoryIfHigh();
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Static and never reset, so only the first instance created in the process starts the memory
     * thread.
     */
    public static boolean threadStarted = false;

    /**
     * "expand slide" opens the panel if it is collapsed. "expand slide and navigate middle" first
     * shows the left page, then does the same. "ct header alias" refreshes the device name in the
     * header.
     */
    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("expand slide")) {
                if (panelCollapsed) {
                    if (slidingLayout != null)
                        slidingLayout.expandPanel();
                }
            } else if (action.equals("expand slide and navigate middle")) {
                if (getActivity() != null) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                    }
                }

                if (panelCollapsed) {
                    if (slidingLayout != null)
                        slidingLayout.expandPanel();
                }
            } else if (action.equals("ct header alias")) {
                updateDeviceName();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is static and reused by later instances of the same activity (the play control
        // page opens its own). A reused view must be detached from its old parent before it is
        // returned, or adding it again throws IllegalStateException.
        if (rootView == null || rootView.getContext() != getActivity()) {
        	if(AppConfig.isMuzoMode) {
        		rootView = inflater.inflate(R.layout.frag_bottom_play_pager_layout_muzo2, null);
			} else {
	            rootView = inflater.inflate(R.layout.frag_bottom_play_pager_layout, null);
        	}
        } else {
            if (rootView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                viewGroup.removeView(rootView);
            }
            // it fills its new container (the play control page's), not the bar's height it had
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        
       
        initPageView(rootView);
        initView();
        bindSlots();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        FuzzyBackground.getInstance().deleteObserver(this);
        MenuSlideModel.getInstance().deleteObserver(this);
        AlarmContextManager.getInstance().deleteObserver(this);

        if (receiverRegistered) {
            receiverRegistered = false;
            if (slideReceiver != null) {
                getActivity().unregisterReceiver(slideReceiver);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the page and applies the dark background to the shared root view on every
        // resume.
        refreshPage();
        ThemeUtils.INSTANCE.applyDarkBackground(rootView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads back.
        outState.putBoolean("isSlidingUpPanelCollapsed", panelCollapsed);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity() != null) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.vfrag);
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            if (msgObj.getType().equals(MessageMenuType.TYPE_CT_TMPTY_CHANGED)) {
                final boolean visible = (Boolean) msgObj.getMessage();
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setEmptyClickVisible(visible);
                    }
                });

            }
        }
    }

    /**
     * Shows the current device's Name when StringUtils.isBlank reports it as not blank. Otherwise,
     * and when there is no current device, the text is empty. Does nothing before initView has
     * found the text view.
     */
    private void updateDeviceName() {
        if (null == deviceNameText)
            return;
        if (WAApplication.instance.currentDevice == null) {
            deviceNameText.setText("");
            return;
        }
        String device_name = "";
        if (!StringUtils.isBlank(WAApplication.instance.currentDevice.Name)) {

            device_name = WAApplication.instance.currentDevice.Name;
            if (StringUtils.isBlank(device_name)) {
                device_name = WAApplication.instance.currentDevice.ssidName;
                if (StringUtils.isBlank(device_name)) {
                    device_name = "";
                }
            }
        }
        deviceNameText.setText(device_name);
    }
}
