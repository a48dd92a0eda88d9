/*
 * Confirms a finished Alexa sign-in and moves on through a single Next button. It reuses the
 * ready-info layout, hiding the prev button and filling the texts. Subclasses change only where
 * Next leads, by overriding createNextPage. showNextPage calls that hook on each click, so the
 * next page gets the current dataInfo and fromEzlink. Both setters must run before the view is
 * first created, because initView runs only when cview is inflated.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

/**
 * Shown once the speaker's Alexa sign-in has gone through: Next continues with the page of things
 * to ask Alexa (in the setup flow inside LinkDeviceAddActivity, else in dataInfo's container).
 */
public class FragAmazonAlexaLoginSuccess extends FragAmazonBase {

    private View cview = null;
    /**
     * Protected so that overrides of createNextPage can pass these values on to the page they
     * build.
     */
    protected DataInfo dataInfo = null;
    protected boolean fromEzlink = false;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_amazon_alexa_readyinfo, null);
            initView();
        }
        return cview;
    }

    @Override
    public void initView() {
        Button prev = cview.findViewById(R.id.vbtn_prev);
        Button next = cview.findViewById(R.id.vbtn_next);
        TextView deviceName = cview.findViewById(R.id.device_name);
        // Shows the speaker's Name, or ssidName when Name is blank. This is skipped when there is
        // no view or no device.
        if (deviceName != null && dataInfo != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            ViewUtils.setText(deviceName, StringUtils.isBlank(name) ? dataInfo.deviceItem.ssidName : name, Typeface.NORMAL);
        }
        ViewUtils.setText((TextView) cview.findViewById(R.id.vtxt1), ResourceUtils.getString("alexa_Successfully_signed_in"), Typeface.NORMAL);
        ViewUtils.setText((TextView) cview.findViewById(R.id.vtxt2), ResourceUtils.getString("alexa__All_you_have_to_do_is_ask_Alexa_"), -1);
        // Only Next is offered; the prev slot is hidden.
        prev.setVisibility(View.GONE);
        ViewUtils.setButtonText(next, ResourceUtils.getString("alexa_Next"), Typeface.NORMAL);
        next.setOnClickListener(v -> showNextPage());
        initPageView(cview);
    }

    /** The page Next leads to. */
    protected Fragment createNextPage() {
        FragAmazonAlexaOption option = new FragAmazonAlexaOption();
        option.setDataInfo(dataInfo);
        option.setFromEzlink(fromEzlink);
        return option;
    }

    private void showNextPage() {
        if (getActivity() == null) {
            return;
        }
        // The setup-flow path needs both fromEzlink and a LinkDeviceAddActivity host. Otherwise
        // dataInfo supplies the container id. With neither, Next does nothing.
        if (fromEzlink && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(createNextPage(), false);
        } else if (dataInfo != null) {
            FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, createNextPage(), false);
        }
    }
}
