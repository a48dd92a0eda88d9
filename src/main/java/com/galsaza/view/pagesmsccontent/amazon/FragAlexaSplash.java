/*
 * Builds the Alexa sign-in prompt for one speaker and wires its two buttons. The setters have to
 * run before the view is created. initView reads dataInfo for the device name. The Sign in handler
 * copies profileInfo, dataInfo and fromEzlink into a new FragAmazonAlexaLogin when it is clicked.
 * The view is inflated once and kept in cview, but initView and bindSlots run on every
 * onCreateView, so texts and listeners are applied again to the kept view.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

/**
 * Alexa splash for a speaker that is not signed in and whose profile is already known: Sign in
 * opens the Amazon sign-in page with that profile, Skip leaves (the music pager refreshes its left
 * page, any other host closes).
 */
public class FragAlexaSplash extends FragAmazonBase {

    /**
     * Kept across onCreateView calls, so the page reuses the same view tree when it is shown
     * again.
     */
    private View cview = null;
    private Button vBtnLogin;
    private Button vBtnSkip;

    private DataInfo dataInfo = null;
    private AlexaProfileInfo profileInfo = null;
    private boolean fromEzlink = false;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setProfileInfo(AlexaProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    /**
     * Delegates to setProfileInfo, so either name sets the same field.
     */
    public void setAlexaProfileInfo(AlexaProfileInfo profileInfo) {
        setProfileInfo(profileInfo);
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_amazon_alexa_readyinfo, null);
        }
        initView();
        bindSlots();
        return cview;
    }

    @Override
    public void initView() {
        // The layout's prev and next slots are reused: vbtn_prev becomes Sign in and vbtn_next
        // becomes Skip.
        vBtnLogin = (Button) cview.findViewById(R.id.vbtn_prev);
        vBtnSkip = (Button) cview.findViewById(R.id.vbtn_next);
        TextView deviceName = (TextView) cview.findViewById(R.id.device_name);
        // Uses the speaker's Name, or ssidName when Name is blank. Nothing is set when the layout
        // has no such view or no device was given.
        if (deviceName != null && dataInfo != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            ViewUtils.setText(deviceName, StringUtils.isBlank(name) ? dataInfo.deviceItem.ssidName : name, Typeface.NORMAL);
        }
        ViewUtils.setText((TextView) cview.findViewById(R.id.vtxt1), ResourceUtils.getString("alexa_Your_device_includes_access_to_Alexa__Connect_your_Amazon_account_to_access_personalized_featu"), Typeface.NORMAL);
        ViewUtils.setText((TextView) cview.findViewById(R.id.vtxt2), ResourceUtils.getString("alexa__All_you_have_to_do_is_ask_Alexa_"), -1);
        ViewUtils.setButtonText(vBtnLogin, ResourceUtils.getString("alexa_Sign_in_with_Amazon"), Typeface.NORMAL);
        ViewUtils.setButtonText(vBtnSkip, ResourceUtils.getString("alexa_Skip"), Typeface.NORMAL);
        initPageView(cview);
    }

    @Override
    public void bindSlots() {
        vBtnLogin.setOnClickListener(v -> {
            // A click that arrives after the page has been detached does nothing.
            if (getActivity() == null)
                return;
            FragAmazonAlexaLogin login = new FragAmazonAlexaLogin();
            login.setProfileInfo(profileInfo);
            login.setDataInfo(dataInfo);
            login.setFromEzlink(fromEzlink);
            // The login page goes on top with the flag true. A sign-in that comes back without a
            // code pops the back stack and returns here, because fromDeviceSetting is left false.
            FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, login, true);
        });
        vBtnSkip.setOnClickListener(v -> {
            // The music pager stays open and only refreshes its left page. Any other host activity
            // is finished.
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }
}
