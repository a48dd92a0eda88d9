package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;

/**
 * The feedback form as a web page (AppConfig.useH5Feedback / feedbackH5Enabled), from the project
 * config's "feedback_url", instead of the app's own form (SendDebugLogFragment). Back goes back in
 * the page first; then it finishes the activity when finishOnExit is set or the host is
 * ContainerActivity, else pops the fragment.
 */
public class FragSendDebugLogH5 extends Fragment {

    private View rootView;
    private WebView webView;
    private boolean finishOnExit = false;

    public void setFinishOnExit(boolean finishOnExit) {
        this.finishOnExit = finishOnExit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_faq, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("setting_Send_us_feedback"));
            rootView.findViewById(R.id.vback).setOnClickListener(v -> onBackKeyDown());
            webView = rootView.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl(new ProjectConfigReader().getString("feedback_url"));
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    public void onBackKeyDown() {
        if (getActivity() == null) return;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (finishOnExit || getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }
}
