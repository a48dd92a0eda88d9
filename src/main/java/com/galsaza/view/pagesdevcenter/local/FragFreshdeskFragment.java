package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsaza.AudioPro.R;

/**
 * A help-desk article or form (url) in the FAQ page, with the header, back button, feedback
 * button and a skip button chosen by the caller. Opened from an activity, back closes it.
 */
public class FragFreshdeskFragment extends FAQFragment {
    private boolean showHeader = true;
    private boolean backEnabled = true;
    private boolean fromActivity = false;
    private boolean shareEnabled = false;
    private boolean skipButton = false;
    private String skipText = "";

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        setDisplayFlags(showHeader, backEnabled);
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
        setDisplayFlags(showHeader, backEnabled);
    }

    public void setFromActivity(boolean fromActivity) {
        this.fromActivity = fromActivity;
    }

    public void setFeedbackEnabled(boolean feedbackEnabled) {
        setNeedMoreHelp(feedbackEnabled);
    }

    /** Whether the page may be shared; this page has no share action of its own. */
    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    /** A button below the page, labelled text, that leaves the flow by closing the activity. */
    public void setSkipButton(boolean skipButton, String text) {
        this.skipButton = skipButton;
        this.skipText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (skipButton && view != null) {
            Button skip = view.findViewById(R.id.vmore_help);
            skip.setVisibility(View.VISIBLE);
            skip.setText(skipText);
            skip.setOnClickListener(v -> {
                if (getActivity() != null) getActivity().finish();
            });
        }
        return view;
    }

    @Override
    public void onBackKeyDown() {
        if (fromActivity && getActivity() != null && (webView == null || !webView.canGoBack())) {
            getActivity().finish();
        } else {
            super.onBackKeyDown();
        }
    }
}
