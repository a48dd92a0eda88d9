/*
 * Shows a web page inside the account flow in the FAQ layout's WebView. The plain WebViewClient
 * keeps link navigation inside the view. JavaScript and DOM storage are turned on for the page.
 * The address is read from the project config once, when the view is first built.
 */
package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.ProjectConfigReader;

import app.resources3.ResourceUtils;

/**
 * The account feature's instructions as a web page, from the project config's
 * "iot_instruction_url". Back goes back in the page first, then leaves the page.
 */
public class FragIOTInstructionH5 extends FragIOTAccountLoginBase {
    private View rootView = null;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view keeps the loaded page and its history when the view is recreated, so the
        // address is not loaded again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_faq, null);
            setHeaderTitle(rootView, ResourceUtils.getString("Instructions"));
            bindSlots4StepPrevNext(rootView);
            webView = rootView.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl(new ProjectConfigReader().getString("iot_instruction_url"));
        }
        return rootView;
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // Once the fragment is detached, only the base handling runs.
        if (getActivity() == null) {
            return;
        }
        // Page history is used up first. After that the fragment stack is popped, and the activity
        // finishes only when that stack is empty.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
