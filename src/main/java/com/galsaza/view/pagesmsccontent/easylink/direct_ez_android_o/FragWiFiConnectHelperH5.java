/*
 * Shows a Wi-Fi connection help page in a WebView. Layout lookup and setup run only on the first
 * onCreateView, and the page loads on the first onResume, which follows onCreateView in the
 * fragment lifecycle, so helpWebView is already set; helpLoaded keeps later resumes from reloading
 * it.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;

import config.AppConfig;

import veltefen.DeviceSourceLabels;

public class FragWiFiConnectHelperH5 extends FragDirectLinkBase {
    View rootView = null;
    WebView helpWebView;
    Resources resources;
    boolean helpLoaded = false;

    public FragWiFiConnectHelperH5() {
    }

    public void initView() {
        helpWebView = rootView.findViewById(R.id.webview_help);

        setHeaderTitle(rootView, DeviceSourceLabels.normalizeSourceName("adddevice_Help"));
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, true);
    }

    public void bindSlots() {
    }

    public void initUtils() {

    }

    /**
     * Pops this fragment after the base handler; the null check skips that when the fragment is no
     * longer attached.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() == null) return;
        FragmentNavigator.popTopFragment(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_wificonnect_helperh5, null);
            initView();
            bindSlots();
            bindSlots4StepPrevNext(rootView);
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!helpLoaded) {
            helpLoaded = true;
            loadHelpUrl();
        }
    }

    /**
     * The URL comes from a string resource or, when AppConfig.useCustomConnectHelpUrl is set, from
     * the project config's how_to_connect_url formatted with UserPhoneInfo's prefix. A plain
     * WebViewClient keeps link navigation inside this WebView instead of handing it to another
     * app.
     */
    private void loadHelpUrl() {
        String helpUrl = ResourceUtils.getString("http_wifi_connect_helper");

        if (AppConfig.useCustomConnectHelpUrl) {
            helpUrl = String.format(new ProjectConfigReader().getString("how_to_connect_url"), UserPhoneInfo.getUYeseeCustomLanPrefix());
        }

        helpWebView.setWebViewClient(new WebViewClient());
        helpWebView.loadUrl(helpUrl);
    }

}
