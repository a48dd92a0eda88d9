/*
 * Shows a waiting screen for the Amazon login step: a progress bar, the localized "Logging into
 * Amazon" label and the "Link alexa skill" header. The back control is hidden and the next control
 * is relabeled as Cancel. The view is set up only once, and a Cancel tap is passed straight to the
 * shared base-class handling.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import app.resources3.ResourceUtils;

public class FragAmazonLogging extends FragIOTAccountLoginBase {

    private View rootView = null;
    private TextView loadingLabel;
    SimpleProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so when the fragment is shown again the setup
        // steps do not run a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_logging, null);

            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }

        return rootView;
    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        progressBar = (SimpleProgressBar) rootView.findViewById(R.id.anim_load);
        loadingLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        loadingLabel.setText(ResourceUtils.getString("Logging into Amazon"));

        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, true);
        setHeaderTitle(rootView, ResourceUtils.getString("Link alexa skill"));
        setNextTitle(rootView, ResourceUtils.getString("Cancel"));
    }

    public void bindSlots() {

    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }
}
