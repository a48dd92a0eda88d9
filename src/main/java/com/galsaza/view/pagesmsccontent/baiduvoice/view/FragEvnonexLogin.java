package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;

import app.evnonex.EvnonexAccount;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;

/**
 * The voice assistant's sign-in: Baidu's authorization page for the speaker's client (its profile). When the page
 * sends the browser on to the redirect address with a code, the code is exchanged for the tokens, which go to the
 * speaker; then the first tip page shows. A sign-in without a code closes the page.
 */
public class FragEvnonexLogin extends FragEvnonexBase {

    /** Where Baidu's page sends the browser once the user has signed in. */
    public static String redirectUrl = "https://openapi.baidu.com/oauth/2.0/login_success";

    private WebView webView;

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
        webView = cview.findViewById(R.id.id_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }
        });
        if (mProfileInfo != null) {
            mProfileInfo.url = redirectUrl;
            webView.loadUrl(Uri.parse("https://openapi.baidu.com/oauth/2.0/authorize").buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("client_id", mProfileInfo.client_id)
                    .appendQueryParameter("redirect_uri", redirectUrl)
                    .build().toString());
        }
    }

    /** True when url is the redirect address, which is handled here. */
    private boolean handleRedirect(String url) {
        if (url == null || !url.startsWith(redirectUrl) || getActivity() == null) {
            return false;
        }
        String code = Uri.parse(url).getQueryParameter("code");
        if (code == null) {
            FragmentNavigator.popTopFragment(getActivity());
            return true;
        }
        showLoadingView();
        EvnonexAccount.getAccessToken(mProfileInfo, code, new EvnonexAccount.LoginCallback() {
            @Override
            public void onLoginSuccess(EvnonexLoginInfo info) {
                sendTokens(info);
            }

            @Override
            public void onLoginFailed(int code, Exception e) {
                failed();
            }
        });
        return true;
    }

    /** The tokens go to the speaker, whose voice assistant then is signed in. */
    private void sendTokens(EvnonexLoginInfo info) {
        EvnonexAccount.sendAmazonAccessToken(mDataInfo.deviceItem, info.access_token, info.refresh_token, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoadingView();
                if (getActivity() == null)
                    return;
                FragEvnonexBase fragment = new FragEvnonexFarSuccess_Tips1();
                fragment.setDataInfo(mDataInfo);
                fragment.setLogininfo(info);
                fragment.setProfileInfo(mProfileInfo);
                FragmentNavigator.replaceFragment(getActivity(), mDataInfo.frameId, fragment, false);
            }

            @Override
            public void onFailure(Exception e) {
                failed();
            }
        });
    }

    private void failed() {
        dismissLoadingView();
        if (getActivity() != null) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("evnonex_Fail"));
        }
    }
}
