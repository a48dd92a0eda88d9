/*
 * Hosts an in-app WebView that runs an Amazon sign-in for one skill and captures the authorization
 * code from the redirect. The caller supplies skill and device data through the setters before the
 * view is created. On the first resume, startLogin shows a loading overlay and posts a message
 * whose handler builds the authorization URL from the skill's first SkillAuth entry and loads it.
 * LoginWebViewClient watches each navigation. A redirect carrying a code hands it to
 * FragIOTAmazonToken, an access_denied redirect pops this page, and a load error reveals a refresh
 * control that restarts the login.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Set;

import logging.Logger2;
import app.resources3.ResourceUtils;

public class FragIOTAmazonLogin extends FragIOTAccountLoginBase {

    private View rootView = null;
    private View header;
    private WebView webView = null;
    WebSettings webSettings = null;

    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    TextView refreshView;

    LPIoTSkillInfo skillInfo = null;
    DataInfo dataInfo = null;

    /**
     * Created without an explicit looper, so it runs on the thread that builds the fragment;
     * posting message 1 defers the page load to a later turn of that loop instead of loading
     * inside startLogin.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LPIoTSkillInfo info = skillInfo;
                    if (info == null) {
                        Logger2.e("AMAZON-ALEXA", "FragIOTAmazonLogin skillInfo is null");
                        return;
                    }
                    List<SkillAuth> authList = skillInfo.skillAuth;
                    if (authList != null && authList.size() != 0) {
                        // The resource string is a format taking the client id and then the
                        // redirect URI; the result is URL-decoded before loading, so
                        // percent-escapes in either become literal characters.
                        String url = String.format(ResourceUtils.getString("http_iot_amazon_get_autocode_url"), skillInfo.skillAuth.get(0).clientId, skillInfo.skillAuth.get(0).linkRedirectUri);

                        try {
                            url = URLDecoder.decode(url, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Logger2.e("AMAZON-ALEXA", "FragIOTAmazonLogin requestURI = " + url);
                        webView.loadUrl(url);
                    } else {
                        Logger2.e("AMAZON-ALEXA", "FragIOTAmazonLogin skillAuth is empty");
                    }
                    break;
            }
        }

    };

    /**
     * Makes the automatic login happen only on the first onResume; later resumes leave the current
     * page alone, while the refresh control can still restart it.
     */
    private boolean autoStartPending = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_amazon_login, null);

            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }

        return rootView;
    }

    private void updateTheme() {
    }

    public void initUtils() {
        applyHeaderStyle(rootView);
        updateTheme();
    }

    public void initView() {
        header = rootView.findViewById(R.id.id_header);

        webView = (WebView) rootView.findViewById(R.id.id_webView);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        refreshView = (TextView) rootView.findViewById(R.id.tv_refresh);

        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        // The loading image's background must be an AnimationDrawable or this cast fails; it is
        // set to loop and started once here.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new LoginWebViewClient());

        // Both flags start false; startLogin then sets loadingShown, and LoginWebViewClient uses
        // the pair to decide when the overlay may be hidden.
        pageReloaded = false;
        loadingShown = false;

        loadingText.setText(ResourceUtils.getString("content_Please_wait"));
        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, false);

        // The title stays empty when no skill info or skill name was set before the view was
        // built; a non-empty name is looked up as a resource key.
        String skillName = "";
        if (skillInfo != null) {
            if (!TextUtils.isEmpty(skillInfo.skillName)) {
                skillName = ResourceUtils.getString(skillInfo.skillName);
            }
        }
        setHeaderTitle(rootView, skillName);
    }

    public void bindSlots() {
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        goBack();
    }

    public void setSkillInfo(LPIoTSkillInfo skillInfo) {
        this.skillInfo = skillInfo;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoStartPending) {
            startLogin();
            autoStartPending = false;
        }
    }

    private void startLogin() {
        // A missing dataInfo or device item turns login into a silent no-op: no overlay and no
        // page load.
        if (dataInfo == null) {
            return;
        }
        if (dataInfo.deviceItem == null) {
            return;
        }

        // Setting loadingShown here means the first onPageStarted takes its reload branch, so the
        // first finished page can hide the overlay.
        loadingShown = true;
        setLoadingVisible(true);
        Message msg = new Message();
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }

    /**
     * Hands the code to the token step: a new FragIOTAmazonToken receives it together with the
     * same skill and device data, all set before it is shown, because that fragment starts its
     * work while building its view.
     */
    private void onAuthCodeReceived(String code) {
        Logger2.e("IOT_SERVICE", "FragIOTAmazonLogin getCode = " + code);
        AmazonLoginInfo loginInfo = new AmazonLoginInfo();
        loginInfo.code = code;

        FragIOTAmazonToken fragIOTAmazonToken = new FragIOTAmazonToken();
        fragIOTAmazonToken.setLoginInfo(loginInfo);
        fragIOTAmazonToken.setSkillInfo(skillInfo);
        fragIOTAmazonToken.setDataInfo(dataInfo);
        ((AccountLoginActivity) getActivity()).showFragmentOnUi(fragIOTAmazonToken, true);
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Trace: startLogin sets loadingShown, the first onPageStarted then sets pageReloaded, and the
     * next onPageFinished hides the overlay. If a page starts while loadingShown is still false,
     * that start only shows the overlay, and it stays up until a later start sets pageReloaded.
     */
    public boolean pageReloaded = false;
    public boolean loadingShown = false;

     final class LoginWebViewClient extends WebViewClient {

        /**
         * Markers matched against redirect URLs: the error query as a plain substring, the other
         * two as parameter names.
         */
        String errorQuery = "&error=access_denied";
        String codeParam = "code";
        String scopeParam = "scope";
        boolean pageHandled = false;


        @Override
        public void onPageFinished(WebView webView, String successUrl1) {
            super.onPageFinished(webView, successUrl1);
            Logger2.e("IOT_SERVICE", "FragIOTAmazonLogin onPageFinished");
            if(pageReloaded) {
                setLoadingVisible(false);
            }
            Logger2.e("IOT_SERVICE", "FragIOTAmazonLogin onPageFinished   " + successUrl1);
        }

         @Override
         public void onPageStarted(WebView webView, String successUrl1, Bitmap bitmap) {
             Logger2.e("AMAZON-ALEXA", "FragIOTAmazonLogin onPageStarted");
             // Each new navigation hides the refresh control that an earlier load error may have
             // shown.
             refreshView.setVisibility(View.GONE);
             super.onPageStarted(webView, successUrl1, bitmap);
            if(!loadingShown) {
                loadingShown = true;
                setLoadingVisible(true);
            } else {
                pageReloaded = true;
            }
        }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             super.onReceivedError(view, errorCode, description, failingUrl);
             Logger2.e("IOT_SERVICE", "FragIOTAmazonLogin onReceivedError："+errorCode+", description: "+description + ", failingUrl : "+failingUrl);
             // A failed load swaps the overlay for the refresh control, whose click runs
             // startLogin again.
             setLoadingVisible(false);
             refreshView.setVisibility(View.VISIBLE);
         }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.e( "IOT_SERVICE", "FragIOTAmazonLogin shouldOverrideUrlLoading: " + url);

            // Example: a redirect whose query is code=abc&scope=xyz passes this test, and abc is
            // handed on; returning true keeps the WebView from loading the redirect target. A URL
            // holding these substrings without an exact code parameter falls through to default
            // handling. The error check runs only when this first test fails.
            if(url.contains(codeParam+"=") && url.contains("&"+scopeParam+"=")) {
                Uri uri = Uri.parse(url);
                Set<String> paramsSet = uri.getQueryParameterNames();
                for (String param : paramsSet){
                    if(param.equals(codeParam)) {
                        String authCode = uri.getQueryParameter(codeParam);

                        onAuthCodeReceived(authCode);
                        return true;
                    }
                }
            }
            else if(url.contains(errorQuery)) {
                // A denied consent pops this page off the back stack instead of loading the error
                // page.
                goBack();

                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    private void goBack() {
        // Skips the pop when the fragment has no activity, as when a WebView callback arrives
        // late.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
