/*
 * Shows a help web page inside the device-add flow, with a looping spinner overlay while the page
 * loads. onCreateView inflates the root view once and reuses it, and initView configures the
 * WebView on every call: JavaScript, DOM storage, zoom, the page and chrome clients, and a script
 * bridge. onResume starts the load only the first time, and only if setUrl gave a non-empty
 * address before then. The loadingShown and retryPending flags are shared between onResume and
 * PageClient. Every overlay change goes through showLoading, which posts to the handler, so page
 * callbacks and bridge calls on other threads can all use it.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import logging.Logger2;

public class FragPridaLix3HelperH5 extends FragDirectLinkBase {

    WebView webView;
    View rootView = null;
    WebSettings webSettings=null;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;

    Resources resources;

    Handler handler = new  Handler();

    String url = "";
    /**
     * Computed when the fragment is constructed. setTitle only has an effect if it is called
     * before initView, because initView passes the title to setHeaderTitle.
     */
    String title = ResourceUtils.getString("adddevice_Help").toUpperCase();

    /**
     * Set once in onResume and never cleared. Coming back to this fragment therefore keeps the
     * loaded page instead of loading it again.
     */
    boolean loadStarted = false;

    /**
     * Must be called before the fragment resumes. If the url is still empty, onResume returns
     * without loading anything.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void initUtils(){
        applyStepTheme(rootView);
    }

    /**
     * Runs on every onCreateView, even when rootView is reused. The WebView settings, clients and
     * bridge are therefore applied again each time, and both loading flags are reset.
     */
    public void initView(){
        webView = (WebView) rootView.findViewById(R.id.webview_help);
        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.vlayout);
        loadingIcon = (ImageView)rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView)rootView.findViewById(R.id.txt_loading);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        // Page script reaches the JsBridge methods through a global object named Android.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");

        setHeaderTitle(rootView, title);

        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, true);

        // The cast requires the loading icon's background to be an AnimationDrawable.
        // setOneShot(false) makes the frames repeat until the view goes away.
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingIcon.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        retryPending = false;
        loadingShown = false;
    }

    private void loadPageUrl(){
        webView.loadUrl(url);
    }

    /**
     * Shared with PageClient. onResume sets loadingShown before it starts the load.
     */
    public boolean retryPending = false;
    public boolean loadingShown = false;
    final class PageClient extends WebViewClient{
        // show the loading view only for the first page start
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // onResume sets loadingShown to true before loadUrl, so the first start after onResume
            // takes the else branch and only sets retryPending; the overlay is already visible by
            // then.
            Logger2.d("FragPridaLix3HelperH5 "+" onPageStarted:"+url);
            if(!loadingShown){
                loadingShown = true;
                showLoading(true);
            }else{
                retryPending = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger2.d("FragPridaLix3HelperH5 "+" onPageFinished:"+url);
            // Runs for every finished page, including redirects, so the overlay is hidden after
            // the last load in a chain.
            showLoading(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.d("FragPridaLix3HelperH5 "+" shouldOverrideUrlLoading:"+url);
            // Returning the superclass result leaves navigation to the WebView itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.d("FragPridaLix3HelperH5 "+" onReceivedError:"+description);
            // Hides the overlay here too, so a failed load does not leave the spinner running.
            showLoading(false);
        }

    }

    class ChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app handles the file chooser request.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        }
    }


    /**
     * WebView calls these methods on its own thread, not the UI thread. UI work is therefore
     * posted with runOnUiThread, and a null activity (fragment detached) ends the call early.
     */
    public class JsBridge {
        Context context;
        public JsBridge(Context context){
            this.context=context;
        }
        @JavascriptInterface
        public void feedbackFinish(Object object) {
            // Lets the page close the help screen through the same path as the back button. The
            // object argument is ignored.
            Logger2.d("FragPridaLix3HelperH5 "+" JavaScript feedbackFinish");
            if(getActivity()==null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    onClickPrev();
                }
            });
        }
        @JavascriptInterface
        public void send(String str) {
            // Only logs the string. A null or empty string returns before the activity check.
            Logger2.d("FragPridaLix3HelperH5 "+" JavaScript Send data:"+str);
            if(TextUtils.isEmpty(str))
                return;
            if(getActivity()==null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void getFeedbackType(Object object) {
            // Lets page script hide the loading overlay itself, in addition to onPageFinished.
            Logger2.d("FragPridaLix3HelperH5 "+" JavaScript getFeedbackType");
            if(getActivity()==null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(false);
                }
            });
        }

        @JavascriptInterface
        public void showHud(boolean show) {
            // Only logs the flag; the overlay is not changed.
            Logger2.d("FragPridaLix3HelperH5 "+" JavaScript showHud:"+show);
        }
    }

    private void showLoading(final boolean show) {
        // Posting keeps the visibility changes in call order. For example, showLoading(true)
        // followed by showLoading(false) ends with the overlay hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(show? View.VISIBLE: View.GONE);
            }
        });
    }

    public void setTitle(String str){
        this.title = str;
    }

    public void bindSlots() {

    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if(getActivity()==null)
            return;
        // Removes this page from the fragment stack after the base class handles back.
        FragmentNavigator.popTopFragment(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the view lifecycle. A reused root is removed from its old parent
        // first, because adding a view that already has a parent to the new container throws
        // IllegalStateException.
        resources = WAApplication.instance.getResources();
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.frag_pridalix3_helperh5, null);
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // The order matters: initView must find the views before the step header buttons are bound
        // and before the theme is applied.
        initView();
        bindSlots();
        bindSlots4StepPrevNext(rootView);
        initUtils();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: on the first resume with a url set, loadStarted becomes true, the overlay shows
        // and loadUrl runs. Later resumes skip this block.
        if(TextUtils.isEmpty(url))
            return;
        if(!loadStarted) {
            loadStarted = true;
            loadingShown = true;
            showLoading(true);
            loadPageUrl();
        }
    }
}
