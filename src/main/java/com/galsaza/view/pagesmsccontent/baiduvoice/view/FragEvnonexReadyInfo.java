/*
 * Shows the voice assistant's ready page for one speaker, with texts and the main button chosen by
 * loggedIn. setLoginStatus and the data info from FragEvnonexBase must be set before the view is
 * created, since initView reads both. When not signed in, the main button asks the speaker for its
 * profile through EvnonexAccount.getProfile. If that profile has both a client id and a secret,
 * the button pushes FragEvnonexLogin with it. When signed in, the button replaces this page with
 * the first tips page. The view is inflated anew on each onCreateView.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexProfileInfo;

import app.evnonex.EvnonexAccount;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

/**
 * Voice-assistant page after setup or from the device list: signed in, Next shows the tips; not
 * signed in, Sign in asks the speaker for its client (profile) and opens the sign-in page for it.
 * Skip leaves the flow (the music pager refreshes its left page, any other host closes).
 */
public class FragEvnonexReadyInfo extends FragEvnonexBase {

    /**
     * Defaults to false, so a page opened without setLoginStatus offers sign-in.
     */
    private boolean loggedIn = false;
    private Button vBtnMain;
    private Button vBtnSkip;

    public void setLoginStatus(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into the container without attaching it, and rebuilt each time rather than
        // cached.
        cview = inflater.inflate(R.layout.frag_amazon_alexa_readyinfo, container, false);
        initView();
        bindSlots();
        return cview;
    }

    @Override
    public void initView() {
        // vbtn_prev is the main button (Sign in or Next) and vbtn_next is Skip.
        vBtnMain = cview.findViewById(R.id.vbtn_prev);
        vBtnSkip = cview.findViewById(R.id.vbtn_next);
        TextView deviceName = cview.findViewById(R.id.device_name);
        if (deviceName != null && mDataInfo != null && mDataInfo.deviceItem != null) {
            String name = mDataInfo.deviceItem.Name;
            // Falls back to the speaker's ssidName when its Name is empty.
            ViewUtils.setText(deviceName, StringUtils.isEmpty(name) ? mDataInfo.deviceItem.ssidName : name, Typeface.NORMAL);
        }
        // The key is chosen by loggedIn. For example, with loggedIn false the text comes from
        // "evnonex_ready_not_signed_in" and the button from "evnonex_Sign_in".
        ViewUtils.setText((TextView) cview.findViewById(R.id.vtxt1), ResourceUtils.getLocalizedString(
                loggedIn ? "evnonex_ready_signed_in" : "evnonex_ready_not_signed_in"), Typeface.NORMAL);
        ViewUtils.setButtonText(vBtnMain, ResourceUtils.getLocalizedString(loggedIn ? "evnonex_Next" : "evnonex_Sign_in"), Typeface.NORMAL);
        ViewUtils.setButtonText(vBtnSkip, ResourceUtils.getLocalizedString("evnonex_Skip"), Typeface.NORMAL);
        initPageView(cview);
    }

    private void signIn() {
        // The profile arrives through a callback, possibly after the page has left. Both branches
        // therefore check getActivity before showing anything.
        EvnonexAccount.getProfile(mDataInfo.deviceItem, new EvnonexAccount.ProfileCallback() {
            @Override
            public void onProfileLoaded(EvnonexProfileInfo info) {
                if (getActivity() == null)
                    return;
                // A profile missing either the client id or the secret is treated like a failed
                // load and shows the same failure tip.
                if (StringUtils.isEmpty(info.client_id) || StringUtils.isEmpty(info.client_secert)) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("evnonex_Fail"));
                    return;
                }
                FragEvnonexBase login = new FragEvnonexLogin();
                login.setDataInfo(mDataInfo);
                login.setProfileInfo(info);
                // The login page is added on top, so this page stays underneath it.
                FragmentNavigator.addFragment(getActivity(), mDataInfo.frameId, login, true);
            }

            @Override
            public void onProfileFailed(int code, Exception e) {
                if (getActivity() != null)
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("evnonex_Fail"));
            }
        });
    }

    @Override
    public void bindSlots() {
        vBtnMain.setOnClickListener(v -> {
            // mDataInfo is needed for both the speaker and the container id, so without it the
            // button does nothing.
            if (getActivity() == null || mDataInfo == null)
                return;
            if (!loggedIn) {
                signIn();
                return;
            }
            FragEvnonexBase fragment = new FragEvnonexFarSuccess_Tips1();
            fragment.setDataInfo(mDataInfo);
            // The tips page takes this page's place and gets only the data info. The login flow
            // passes the tokens and profile as well.
            FragmentNavigator.replaceFragment(getActivity(), mDataInfo.frameId, fragment, false);
        });
        vBtnSkip.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // The music pager only refreshes its left page, while any other host activity is
            // finished.
            if (activity instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) activity).refreshLeftPage(true);
            } else if (activity != null) {
                activity.finish();
            }
        });
    }
}
