/*
 * WebChromeClient that mirrors page-load progress on a ProgressBar and hides the bar once loading
 * reaches 100.
 */
package com.zentalia.baseui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ProgressWebChromeClient extends WebChromeClient {
    private ProgressBar progressBar;

    public ProgressWebChromeClient(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // E.g. 30 shows the bar at 30, 100 hides it, and a later load's first value below 100
        // shows it again; a null bar is ignored.
        if(newProgress==100){
            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
        }else{
            if(progressBar!=null) {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }
}
