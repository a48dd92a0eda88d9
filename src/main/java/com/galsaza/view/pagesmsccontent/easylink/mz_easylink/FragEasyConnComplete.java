/*
 * Shows the last page of the stereo pairing steps: two completion labels and a single Next action.
 * Next takes the device selected in LinkDeviceAddActivity to AliasSettingActivity and then ends
 * the setup activity. onCreateView inflates the layout once and keeps it, fills the texts, and
 * then wires the shared Prev/Next step bar from FragEasyLinkBackBase.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources3.ResourceUtils;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyConnComplete extends FragEasyLinkBackBase {
    /**
     * Kept across onCreateView calls, so coming back to this fragment reuses the inflated layout
     * instead of inflating it again.
     */
    View rootView;
    TextView tvLabel1;
    TextView tvLabel2;

    /**************************************************************
     * INTERFACE
     ***************************************************************/
    public FragEasyConnComplete() {

    }

    /**************************************************************
     * PRIVATE SUBS
     ***************************************************************/
    private void initExtras() {
    }


    public void initUtils() {
        initExtras();
    }

    public void initView() {
        tvLabel1 = (TextView) rootView.findViewById(R.id.tv_label1);
        tvLabel2 = (TextView) rootView.findViewById(R.id.tv_label2);


        // A layout without these ids simply skips the text.
        if (tvLabel1 != null) {
            tvLabel1.setText(ResourceUtils.getString("CONNECTION COMPLETE"));
        }
        if (tvLabel2 != null) {
            tvLabel2.setText(ResourceUtils.getString("Stereo connection complete Your two speakers will now play stereo sound"));
        }

        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK").toUpperCase());
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Next").toUpperCase());
        // Prev is made invisible rather than gone, so it keeps its space in the step bar while
        // Next stays the only action.
        showPrevViewInVisible(rootView, false);
        showHeaderTitleView(rootView, false);
        showNextViewInVisible(rootView, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent, so the root's layout params are not resolved against
            // the container.
            rootView = inflater.inflate(R.layout.frag_link_conn_complete, null);
        }
        initView();
        bindSlots();
        initUtils();
        // Routes Prev and Next taps to onClickPrev and onClickNext below.
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }


    @Override
    public void onClickPrev() {
        if (getActivity() == null)
            return;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClickNext() {
        // The base call finishes the activity only when showCloseView set closeOnNext, and this
        // page never calls it.
        super.onClickNext();
        if (getActivity() == null)
            return;
        DeviceItem selectedDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selectedDevice != null) {
            // The device reaches AliasSettingActivity through this static field; the intent
            // carries only the fromWPS extra.
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", selectedDevice);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivity(intent);
            // Finishing removes the setup activity, so Back from the alias screen does not return
            // to this page.
            getActivity().finish();
        }
    }

    public void bindSlots() {
    }
}
