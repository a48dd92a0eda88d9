package com.galsaza.view.pagesmsccontent.amazon;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsaza.AudioPro.R;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * Amazon (LWA) sign-in for the speaker's Alexa: loads Amazon's authorization page for the
 * speaker's profile (product id = profile name, serial number = device uuid) and, when Amazon
 * redirects to the profile's address with a code, hands the code on to FragAmazonAlexaLoginFailed,
 * which exchanges it and gives the tokens to the speaker. A denied sign-in closes the page.
 */
public class FragAmazonAlexaLogin extends FragAmazonBase {

    /** Base address of Amazon's authorization page; a setting may point it elsewhere. */
    public static String amazonAuthHost = "https://www.amazon.com";

    private View cview = null;
    private WebView webView;

    private DataInfo dataInfo = null;
    private AlexaProfileInfo profileInfo = null;
    private boolean fromEzlink = false;
    private boolean fromDeviceSetting = false;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setProfileInfo(AlexaProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    public void setFromDeviceSetting(boolean fromDeviceSetting) {
        this.fromDeviceSetting = fromDeviceSetting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_amazon_alexa_login, null);
            initView();
        }
        return cview;
    }

    @Override
    public void initView() {
        webView = (WebView) cview.findViewById(R.id.id_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }
        });
        if (profileInfo != null && dataInfo != null && dataInfo.deviceItem != null) {
            webView.loadUrl(authorizeUrl());
        }
    }

    private String authorizeUrl() {
        String scopeData;
        try {
            JSONObject attributes = new JSONObject().put("deviceSerialNumber", dataInfo.deviceItem.devStatus.uuid);
            JSONObject product = new JSONObject().put("productID", profileInfo.name)
                    .put("productInstanceAttributes", attributes);
            scopeData = new JSONObject().put("alexa:all", product).toString();
        } catch (JSONException e) {
            scopeData = "";
        }
        return Uri.parse(amazonAuthHost + "/ap/oa").buildUpon()
                .appendQueryParameter("client_id", profileInfo.client_id)
                .appendQueryParameter("scope", "alexa:all")
                .appendQueryParameter("scope_data", scopeData)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", profileInfo.url)
                .build().toString();
    }

    /** True when url is the redirect to the profile's address, which is handled here. */
    private boolean handleRedirect(String url) {
        if (profileInfo == null || url == null || !url.startsWith(profileInfo.url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        Logger2.e("AMAZON-ALEXA", "LWA redirect, code received: " + (code != null));
        if (getActivity() == null) {
            return true;
        }
        if (code == null) {
            // From a device's settings the page was added without a back-stack entry.
            if (fromDeviceSetting) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        AmazonLoginInfo loginInfo = new AmazonLoginInfo();
        loginInfo.code = code;
        loginInfo.requestType = "code";
        FragAmazonAlexaLoginFailed next = new FragAmazonAlexaLoginFailed();
        next.setLoginInfo(loginInfo);
        next.setProfileInfo(profileInfo);
        next.setDataInfo(dataInfo);
        next.setFromEzlink(fromEzlink);
        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, next, false);
        return true;
    }
}
