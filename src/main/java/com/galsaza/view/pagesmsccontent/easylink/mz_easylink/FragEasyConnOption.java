/*
 * Shows a setup page that asks whether to pair a second speaker in stereo mode. It has a title, a
 * description and two buttons of its own, and it hides all of the shared step-bar controls. The
 * Skip button replaces this page with a new FragEasyConnComplete through
 * LinkDeviceAddActivity.replaceFragment. onCreateView runs initView before bindSlots because the
 * button fields only exist after initView.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyConnOption extends FragEasyLinkBackBase {
    /**
     * Reused across onCreateView calls, so the layout is inflated only once per fragment instance.
     */
    View rootView;
    TextView tvTitle;
    TextView tvDescription;
    private Button btnConnMode;
    private Button btnSkip;
    private ImageView ivSpeakerIcon;

    /**************************************************************
     * INTERFACE
     ***************************************************************/
    public FragEasyConnOption() {
    }


    /**************************************************************
     * PRIVATE SUBS
     ***************************************************************/
    private void initExtras() {
    }


    /**
     * Needs initView to have run first: btnConnMode and btnSkip are assigned there, and calling
     * setOnClickListener on an unassigned field throws.
     */
    public void bindSlots() {
        btnConnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh FragEasyConnComplete is built for each tap and swapped into the
                // activity's frame.
                FragEasyConnComplete fragEasyConnComplete = new FragEasyConnComplete();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragEasyConnComplete, true);
            }
        });
    }

    public void initUtils() {
        initExtras();
    }

    public void initView() {
        tvTitle = (TextView) rootView.findViewById(R.id.vtxt_label);
        // The text views are checked for null, but the buttons below are not, so the layout must
        // contain btn_conn_mode and btn_skip.
        if (tvTitle != null) {
            tvTitle.setText(ResourceUtils.getString("STEREO CONNECTION OPTION"));
        }

        tvDescription = (TextView) rootView.findViewById(R.id.vtxt_labe2);
        if (tvDescription != null) {
            tvDescription.setText(ResourceUtils.getString("Would you like to pair your second speaker to your first to enjoy stereo sound?(Note:when speakers are paired in stereo mode, they cannot be controlled individually, they will act as one pair)"));
        }

        btnConnMode = (Button) rootView.findViewById(R.id.btn_conn_mode);
        btnSkip = (Button) rootView.findViewById(R.id.btn_skip);
        ivSpeakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);

        // The literal passed to ResourceUtils.getString is the lookup key for the shown text.
        btnConnMode.setText(ResourceUtils.getString("YES, CONNECT ME TO STEREO MODE"));
        btnSkip.setText(ResourceUtils.getString("SKIP"));

        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK").toUpperCase());
        // Prev, the header title and Next are all hidden, so the two buttons are the only way
        // forward; Prev uses INVISIBLE and keeps its space.
        showPrevViewInVisible(rootView, false);
        showHeaderTitleView(rootView, false);
        showNextViewInVisible(rootView, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // A null parent means the root's layout params are not taken from the container.
            rootView = inflater.inflate(R.layout.frag_link_conn_option, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }


    @Override
    public void onClickPrev() {
        // Once detached there is no activity, so the tap is ignored; otherwise the page that
        // pushed this one comes back.
        if (getActivity() == null)
            return;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClickNext() {
        // closeOnNext is never set on this page, so this does nothing beyond the base call.
        super.onClickNext();
    }
    /**************************************************************
     * END OF INTERFACE
     ***************************************************************/
}
