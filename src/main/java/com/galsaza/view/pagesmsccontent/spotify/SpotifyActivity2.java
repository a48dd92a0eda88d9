/*
 * Shows a simpler version of the notice screen on a different layout. It has a localized message,
 * a run button that launches the Spotify app, and a link to a support page. onCreate inflates the
 * layout, then initViews looks up and configures the views, bindListeners attaches click handlers,
 * and initExtras runs last. No ThemeColors are applied, so the views keep the layout's own
 * styling.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BrowserUtils;

import app.resources3.ResourceUtils;

public class SpotifyActivity2 extends Activity {

    Button prevButton = null;
    Button nextButton = null;
    Button runButton = null;
    TextView titleText = null;
    TextView webVisitText = null;


    /**
     * Opens a fixed support page address in a browser; unlike SpotifyActivity, the address is not
     * read from a localized string.
     */
    private void openLearnMore() {
        BrowserUtils.openUrl(SpotifyActivity2.this, "https://support.spotify.com/us/learn-more/guides/#!/article/spotify-connect");
    }

    /**
     * Runs after initViews and dereferences every view without null checks; both navigation
     * buttons only finish the activity.
     */
    public void bindListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webVisitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openLearnMore();
            }
        });

        runButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same launch logic as SpotifyActivity: a null launch intent means the package is
                // missing and a localized tip is shown; otherwise the app starts and this screen
                // closes.
                PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
                Intent intent = new Intent();
                Intent intens = pm.getLaunchIntentForPackage("com.spotify.music");
                if (intens == null) {
                    WAApplication.instance.showDialogTip(SpotifyActivity2.this.getParent(), true, ResourceUtils.getLocalizedString("spotify_Find_no_Spotify__would_like_to_download_"));
                } else {
                    startActivity(intens);
                    finish();
                }
            }
        });
    }

    public void initExtras() {

    }

    public void initViews(){

        // The navigation bar is effectively hidden: prev and the title are invisible but keep
        // their space, while next is gone and takes none.
        prevButton = (Button) findViewById(R.id.veasy_link_prev);
        prevButton.setVisibility(View.INVISIBLE);

        titleText = (TextView) findViewById(R.id.vtxt_title);
        titleText.setVisibility(View.INVISIBLE);

        nextButton = (Button) findViewById(R.id.veasy_link_next);
        nextButton.setVisibility(View.GONE);
        // Next gets the close icon even though it is gone, so it shows only if a later change
        // makes it visible.
        nextButton.setBackgroundResource(R.drawable.select_icon_close);


        webVisitText = (TextView) findViewById(R.id.spotify_web_visit);
        runButton = (Button) findViewById(R.id.btn_spotify_setting);

        // The message and button texts are set only when those views exist in the layout.
        if (webVisitText != null)
            webVisitText.setText(ResourceUtils.getLocalizedString("Once you have connected to the 2.4GHz band on your Wi-Fi router, Press the ADD BIG MO button to set up your speaker"));
        if (runButton != null)
            runButton.setText(ResourceUtils.getLocalizedString("spotify_RUN_NOW"));
        // The back label is upper-cased through ResourceUtils, although the button itself stays
        // invisible.
        prevButton.setText(ResourceUtils.toUpperCaseText(ResourceUtils.getLocalizedString("spotify_Back")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spotify_notice_bigmo);

        initViews();
        bindListeners();
        initExtras();
    }


}
