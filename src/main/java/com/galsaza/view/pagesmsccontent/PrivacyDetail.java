/*
 * Shows a web page inside a fragment, under a header with a back button and a title. The host must
 * call setType and setUrl before the view is created, because onCreateView reads both only once.
 * The inflated view is kept in rootView, so later onCreateView calls return it without loading the
 * page again.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;

public class PrivacyDetail extends Fragment {

    private View rootView = null;

    private String url = "";
    private String extra = "";

    private WebView webView;
    /*头部*/
    Button backButton;
    TextView titleView;
    private int type;

    /**
     * Must run after initView, because backButton is only looked up there. The click clears the
     * keep-screen-on flag and then finishes the host activity.
     */
    private void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().finish();
                }
            }
        });
    }

    private void initView() {
        webView = (WebView) rootView.findViewById(R.id.webview);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) (rootView.findViewById(R.id.vtitle));

        // Any type other than 0 or 1 leaves the title as the layout defines it.
        if (type == 0) {
            titleView.setText("服务协议");
        }else if (type == 1) {
            titleView.setText("隐私政策");
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
        // An unset url stays at its default of an empty string.
        webView.loadUrl(url);
    }

    private void initUtils() {

    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_privacy_details, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }
}
