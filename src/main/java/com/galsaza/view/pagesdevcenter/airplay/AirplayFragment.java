/*
 * Lists the speakers a device can cast to, in AirPlay mode or in DLNA mode (whichCasting "Upnp"),
 * and lets the user refresh that list. go() sets the mode and the current-item flag on a new
 * instance and hands it to ContainerActivity. onAttach derives the DLNA flag from the mode;
 * onInitView then picks the device, binds the SpeakerAdapter, sets the texts and asks for the list
 * 200 ms later. Each reply is stored through AirplayHelper in SpeakerListManager and read back
 * with searchSpeakers into the adapter. In DLNA mode each successful load schedules another one 30
 * seconds later, and this chain ends once the fragment is no longer added.
 */
package com.galsaza.view.pagesdevcenter.airplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentalia.wiimu.common.app.XFragment;
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2;
import com.galsaza.app.WAApplication;
import com.galsaza.databinding.FragAirplayCastBinding;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.airplay.adpater.SpeakerAdapter;
import com.galsaza.view.pagesdevcenter.airplay.model.info.SpeakerListResponse;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import utils.AppUtils2;

import app.resources3.ResourceUtils;

import speaker.group.SpeakerGroup;

import config.ThemeColors;

public class AirplayFragment extends XFragment<FragAirplayCastBinding> {

    public static final String KEY_IS_CURRENT_ITEM = "isCurrentItem";
    public static final String KEY_WHICH_CASTING   = "whichCasting";

    private List<SpeakerGroup> mAirplayItems;
    private SpeakerAdapter mAdapter;
    private RefreshAnimator mRefreshHolder;

    private DeviceItem mDeviceItem;
    private LoadingView2 mLoadingView;
    private boolean isDLNACasting = false;
    /**
     * Selects currentDevice rather than selectedDevice, and makes back finish the activity instead
     * of popping this fragment.
     */
    boolean     isCurrentItem;
    /**
     * Mode key: "Airplay" selects the AirPlay texts, "Upnp" turns on DLNA handling, and any other
     * value gets the DLNA texts without DLNA handling.
     */
    String      whichCasting;

    private void bindRv(FragAirplayCastBinding binding) {
        // The adapter starts with the empty list created in onInitView; later results are given to
        // it through setList.
        mAdapter = new SpeakerAdapter(whichCasting, getContext(), mAirplayItems, mDeviceItem, mLoadingView);
        binding.speakerList.setBackground(ResourceUtils.getTintedDrawable("bg_ticket_item",
                ResourceUtils.applyAlpha(0.08f, ThemeColors.titleTextColor)));
        binding.speakerList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.speakerList.setAdapter(mAdapter);
    }

    private String getDeviceName() {
        if (mDeviceItem == null) {
            // Gives an empty name for the tips text when no device is known.
            return "";
        } else {
            return mDeviceItem.Name;
        }
    }

    // Pass 'null' for context to use the current activity
    public static void go(Activity context, String whichCasting, boolean isCurrentItem)
    {
        // Falls back to the top activity, and does nothing if there is none either.
        if (context == null)
            context = AppUtils2.getTopActivity();
        if (context == null)
            return;

        AirplayFragment f = new AirplayFragment();
        // Set on the instance before startFragment is called, because onAttach and onInitView read
        // them.
        f.isCurrentItem = isCurrentItem;
        f.whichCasting = whichCasting;
        ContainerActivity.startFragment(context, f);
    }

    public void doRequestSpeakerList() {
        doRequestSpeakerList(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must be known before onResume and onInitView, which both branch on it.
        isDLNACasting = AirplayHelper.isUpnp(this.whichCasting);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isDLNACasting) {
            AirplayHelper.startDlnaScan(mDeviceItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDLNACasting) {
            // In DLNA mode, hands the device to DlnaScanner through AirplayHelper each time the
            // page resumes.
            AirplayHelper.startDlnaScan(mDeviceItem);
        }
    }

    public void doRequestSpeakerList( boolean skipRequest) {
        // Guards the delayed and periodic calls that can fire after the fragment is detached; this
        // check is what stops the 30-second chain.
        if (!isAdded())
            return;

        AirplayHelper.logInfo("AirplayFragment.doRequestSpeakerList: whichCasting = " + whichCasting);

        // The loading view is dismissed on both success and error.
        mLoadingView.show();
        AirplayHelper.requestSpeakerList(mDeviceItem, new AirplayHelper.ResultCallback() {
            @Override
            public void onSuccess2(Object response) {
                onSpeakersLoaded((SpeakerListResponse) response);
            }
            @Override
            public void onError(String error) {
                mLoadingView.dismiss();
            }
            private void requestAgain() {
                doRequestSpeakerList();
            }
            public void onSpeakersLoaded(SpeakerListResponse response) {
                mLoadingView.dismiss();
                // skipRequest is inverted into fullGroup. The refresh button passes true and so
                // reads without the full group, while the first load and the periodic reloads read
                // with it.
                mAdapter.setList(AirplayHelper.searchSpeakers(whichCasting, !skipRequest));
                if (isDLNACasting) {
                    // Calls back through doRequestSpeakerList(), so each reload uses skipRequest
                    // false.
                    AppUtils2.postDelayed(() -> requestAgain(), 30000);
                }
            }
        });
    }

    @Override
    public void onInitListener(FragAirplayCastBinding binding) {
         binding.vheader.vback.setOnClickListener(it -> {
            if (isCurrentItem)
                requireActivity().finish();
            else
                FragmentNavigator.popFragment(this);
        });

        binding.speakerRefresh.setOnClickListener(
        v -> {
            mRefreshHolder.start();
            doRequestSpeakerList(true);
        });
    }

    @Override
    public void onInitView(FragAirplayCastBinding binding) {
        mRefreshHolder = new RefreshAnimator(binding.speakerRefresh);
        mLoadingView = getLoadingView();
        mAirplayItems = new ArrayList<>(3);
        // Depends on isCurrentItem, which go() set before the fragment was started.
        mDeviceItem = isCurrentItem ? WAApplication.instance.currentDevice : WAApplication.instance.selectedDevice;

        fullscreen();
        bindRv(binding);

        binding.vheader.getRoot().setBackgroundColor(Color.TRANSPARENT);
        binding.speakerListTitle.setTextColor(ResourceUtils.applyAlpha(0.55f, ThemeColors.titleTextColor));

        // Bind Strings
        String title, text, list;
        boolean isAirplay = "Airplay".equals(whichCasting);
        if (isAirplay) {
            title = AirplayHelper.AirplayStrings.airplayTitle;
            text = AirplayHelper.AirplayStrings.airplayTips;
            list = AirplayHelper.AirplayStrings.airplaySpeakersTitle;
        } else {
            title = AirplayHelper.AirplayStrings.dlnaTitle;
            text = AirplayHelper.AirplayStrings.dlnaTips;
            list = AirplayHelper.AirplayStrings.dlnaSpeakersTitle;
        }

        binding.vheader.vtitle.setText(title);
        binding.airplayTips.setText(String.format(text, getDeviceName()));
        binding.speakerListTitle.setText(list);

        // The speaker list title is only shown for DLNA casting
        if (!isDLNACasting) {
            binding.speakerListTitle.setVisibility(View.GONE);
        }

        // The first request waits 200 ms after the views are set up.
        binding.speakerList.postDelayed(this::doRequestSpeakerList, 200);
    }

    /**
     * Spins the refresh icon once per tap: 0 to 361 degrees around its centre over one second at
     * constant speed, with no repeat.
     */
    static class RefreshAnimator {
        private RotateAnimation animation;
        private ImageView icon;

        public RefreshAnimator(ImageView icon){
            this.icon = icon;

            animation = new RotateAnimation(0f, 361f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
        }

        public void start() {
            icon.startAnimation(animation);
        }
    }
}
