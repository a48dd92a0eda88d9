/*
 * Shows one AirPlay or DLNA ("Upnp") audio output row: its title, speaker names, enabled or
 * disabled label and an optional volume icon. init must be called first; it stores the state and
 * requests the device's speaker list. The view stays GONE until that request succeeds, and it also
 * stays hidden when AirplayHelper.isDlnaOnly is true. chooseView ties this row to a shared group
 * of choose icons: it shows one icon and refreshes the label from the name AirplayHelper reports.
 */
package com.galsaza.view.pagesdevcenter.airplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import veltefen.StringResources;
import com.galsaza.databinding.ItemAirplayOfAudioOutputBinding;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper;
import com.galsaza.view.pagesdevcenter.airplay.model.info.SpeakerListResponse;

import java.util.ArrayList;
import java.util.List;

import utils.AppUtils2;

public class AirplayOutputItemView extends RelativeLayout {

    /**
     * Receives the casting type stored by init when the change button is tapped.
     */
    public interface AirplayOutputCallback {
        void onChangeClick(String whichCasting);
    }

    /**
     * Copy of the icon group passed to init; while it is null, chooseView returns without doing
     * anything.
     */
    private List<View> mChooseViews;
    private boolean mNeedSetVolume;
    private String mWhichCasting;
    private ItemAirplayOfAudioOutputBinding mBinding;
    private DeviceItem mDeviceItem;
    private AirplayOutputCallback mCallback;

    public AirplayOutputItemView(Context context) {
        this(context, null);
    }

    public AirplayOutputItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirplayOutputItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AirplayOutputItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflates the layout and attaches it to this view, so every constructor ends with a ready
        // binding.
        mBinding = ItemAirplayOfAudioOutputBinding.inflate(LayoutInflater.from(getContext()),this, true);
    }

    public void chooseAirplay() {
        chooseView(getChooseIcon());
    }

    /**
     * Makes only chooseIcon visible in the group. The others become INVISIBLE, so they keep their
     * layout space.
     */
    public void chooseView(final View chooseIcon) {
        if (mChooseViews == null) {
            return;
        }
        mChooseViews.forEach(view -> {
            if (view == chooseIcon) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        });
        // For any icon other than this row's own, an empty name is passed, which shows the row as
        // disabled. For its own icon, the current name from AirplayHelper decides.
        if (chooseIcon != getChooseIcon()) {
            initViewAsSelected("");
        } else {
            initViewAsSelected();
        }
    }

    public View getChooseIcon() {
        return mBinding.airplayChoose;
    }

    /**
     * Copies chooseViews, so later changes to the caller's list do not affect this view. Every
     * later callback reads the fields set here.
     */
    public void init(String whichCasting, AirplayOutputCallback callback, DeviceItem deviceItem, boolean needSetVolume, List<View> chooseViews) {
        mWhichCasting = whichCasting;
        mCallback = callback;
        mDeviceItem = deviceItem;
        mNeedSetVolume = needSetVolume;
        mChooseViews = new ArrayList<>(chooseViews);
        requestSpeakerList();
    }

    private void bindView() {
        setVisibility(View.VISIBLE);
        // Only the exact value "Upnp" selects the DLNA title and a visible divider; any other
        // value gets the AirPlay title and an invisible divider.
        mBinding.airplayTitle.setText("Upnp".equals(mWhichCasting) ? AirplayHelper.AirplayStrings.dlnaTitle : AirplayHelper.AirplayStrings.airplayTitle);
        mBinding.airplaySpeakerNames.setText(AirplayHelper.AirplayStrings.defaultSpeakerNames);
        mBinding.topDivider.setVisibility("Upnp".equals(mWhichCasting) ? VISIBLE : INVISIBLE);
        // Replaces the default names set just above with the current speaker name when
        // AirplayHelper has one.
        initViewAsSelected();
    }

    private void bindListener() {
        mBinding.airplayChange.setOnClickListener(v -> {
            if (mCallback != null) mCallback.onChangeClick(mWhichCasting);
        });
        // The volume dialog is hooked up only when init asked for volume control.
        if (mNeedSetVolume) {
            mBinding.centerContainer.setOnClickListener(v -> {
                AirplayVolumeDialogs.showSpeakerVolumes(getContext(), mDeviceItem, mWhichCasting);
            });
        }
    }

    /**
     * A non-empty name means enabled: the label switches and the name is shown. The volume icon
     * appears only if mNeedSetVolume is also true. An empty name brings back the default names.
     */
    private void initViewAsSelected(String speakerNameString) {
        boolean isEnabled = AppUtils2.isNotEmpty(speakerNameString);
        mBinding.airplayVolume.setVisibility(mNeedSetVolume && isEnabled ? VISIBLE :GONE);
        mBinding.airplayChange.setText(isEnabled ? StringResources.enabledLabel :  StringResources.disabledLabel);
        mBinding.airplaySpeakerNames.setText(!isEnabled ? AirplayHelper.AirplayStrings.defaultSpeakerNames : speakerNameString);
    }

    private void initViewAsSelected() {
        initViewAsSelected(AirplayHelper.getSpeakerName(mWhichCasting));
    }

    private void requestSpeakerList() {
        // Hidden until a successful reply; onFailure does nothing, so after a failure the row
        // stays GONE.
        setVisibility(View.GONE);
        AirplayHelper.requestSpeakerList(mDeviceItem, new AirplayHelper.ResultCallback() {
            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(Object result) {
                onSpeakerListReceived((SpeakerListResponse) result);
            }

            public void onSpeakerListReceived(SpeakerListResponse response) {
                // The listeners are never bound in this case, so the row stays hidden.
                if (AirplayHelper.isDlnaOnly(mWhichCasting)) {
                    return;
                }
                bindView();
                bindListener();
                addAirplayUpdatedListener();
            }
        });
    }

    private void addAirplayUpdatedListener() {
        // Lets AirplayHelper re-run initViewAsSelected on later updates. Each successful reply
        // registers it again.
        AirplayHelper.addListener(AirplayOutputItemView.this::initViewAsSelected);
    }
}
