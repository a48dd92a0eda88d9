/*
 * Shows a themed help screen that explains how to pick this speaker from Spotify Connect. The
 * screen also has a link to a support page, a button that launches the Spotify app, and a checkbox
 * that turns the help off. onCreate inflates the layout, then initViews looks up the views, stores
 * the Resources object and fills the texts with localized strings. bindListeners then wires the
 * clicks, and setupStyles recolors everything from ThemeColors through applyTheme. This order
 * matters because applyTheme reads the resources field set in initViews, and bindListeners
 * dereferences views that initViews assigns. Theme colors are read once, at the moment applyTheme
 * runs.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.InputMethodUtils;
import com.galsaza.utils.BrowserUtils;

import app.resources3.ResourceUtils;

import config.ThemeColors;

import settings.SpotifyHelpSettings;

public class SpotifyActivity extends Activity {

    /**
     * View fields stay null until initViews assigns them from the inflated layout; applyTheme
     * checks most of them for null, but bindListeners does not.
     */
    Button backButton = null;
    Button moreButton = null;
    Button spotifyButton = null;
    CheckBox helpCheckBox = null;

    TextView titleText = null;
    TextView webVisitText = null;
    TextView introText = null;
    TextView infoText = null;
    TextView step0Text = null;
    TextView step1Text = null;
    TextView step2Text = null;
    TextView step3Text = null;
    TextView step4Text = null;
    ImageView guideImage=null;
    View header;
    RelativeLayout content;
    /**
     * Taken from the application object in initViews; applyTheme uses it for the step and guide
     * drawables, so applyTheme must not run before initViews.
     */
    private Resources resources = null;


    /**
     * Copies the current ThemeColors values into each view. The guide image and step icons are
     * tinted with the accent color, texts get the title, hint or surface colors, and the header
     * and content backgrounds are painted. A null view is skipped, and a tinted drawable is
     * applied only when tintDrawable returns non-null, so a missing view or failed tint leaves the
     * layout default in place.
     */
    private void applyTheme() {
        if (guideImage != null) {
            Drawable mygroup = resources.getDrawable(R.drawable.sourcemanage_spotifyguide_001);
            Drawable img = ResourceUtils.tintDrawable(WAApplication.instance, mygroup, ThemeColors.accentColor);
            if (img != null) {
                guideImage.setBackground(img);
            }
        }
        if (introText != null)
            introText.setTextColor(ThemeColors.titleTextColor);
        if (infoText != null)
            infoText.setTextColor(ThemeColors.titleTextColor);
        if (step0Text != null) {
            step0Text.setTextColor(ThemeColors.titleTextColor);

            // Each step label gets its own icon as the left compound drawable, tinted the same
            // way; passing null clears the top, right and bottom slots.
            Drawable ic = resources.getDrawable(R.drawable.sourcemanage_spotify_001);
            ic = ResourceUtils.tintDrawable(WAApplication.instance, ic, ThemeColors.accentColor);
            if (ic != null)
                step0Text.setCompoundDrawables(ic, null, null, null);
        }
        if (step1Text != null) {
            step1Text.setTextColor(ThemeColors.titleTextColor);

            Drawable ic = resources.getDrawable(R.drawable.sourcemanage_spotify_002);
            ic = ResourceUtils.tintDrawable(WAApplication.instance, ic, ThemeColors.accentColor);
            if (ic != null)
                step1Text.setCompoundDrawables(ic, null, null, null);
        }
        if (step2Text != null) {
            step2Text.setTextColor(ThemeColors.titleTextColor);

            Drawable ic = resources.getDrawable(R.drawable.sourcemanage_spotify_003);
            ic = ResourceUtils.tintDrawable(WAApplication.instance, ic, ThemeColors.accentColor);
            if (ic != null)
                step2Text.setCompoundDrawables(ic, null, null, null);
        }
        if (step3Text != null) {
            step3Text.setTextColor(ThemeColors.titleTextColor);


            // Replaces the plain text that initViews set with an HTML version. Double quotes are
            // stripped from the localized string, which is then used as a format string with the
            // img tag as its one argument. If the string holds no format specifier, the tag is
            // ignored and no inline icon shows.
            String strTips3 = ResourceUtils.getLocalizedString("spotify_Tap_the_Spotify_Connect_icon___myicon___");
            strTips3 = strTips3.replaceAll("\"", "");
            // the src is a drawable resource id resolved by the image getter
            String imgWithUrl = "<img src='2131233519'/>";
            // Html.fromHtml hands each img tag to the resource image getter, so the icon sits
            // inside the sentence while the tinted icon below sits on the left edge.
            step3Text.setText(Html.fromHtml(String.format(strTips3, imgWithUrl), HtmlTips.getResourceImageGetter(WAApplication.instance.getApplicationContext()), null));

            Drawable ic = resources.getDrawable(R.drawable.sourcemanage_spotify_005);
            ic = ResourceUtils.tintDrawable(WAApplication.instance, ic, ThemeColors.accentColor);
            if (ic != null)
                step3Text.setCompoundDrawables(ic, null, null, null);
        }
        if (step4Text != null) {
            step4Text.setTextColor(ThemeColors.titleTextColor);

            Drawable ic = resources.getDrawable(R.drawable.sourcemanage_spotify_008);
            ic = ResourceUtils.tintDrawable(WAApplication.instance, ic, ThemeColors.accentColor);
            if (ic != null)
                step4Text.setCompoundDrawables(ic, null, null, null);
        }
        if (webVisitText != null)
            webVisitText.setTextColor(ThemeColors.accentColor);
        if (helpCheckBox != null)
            helpCheckBox.setTextColor(ThemeColors.hintTextColor);

        // The button background goes through toMutableDrawable before the two-color state list is
        // applied; if the result is null or spotifyButton is absent, the button keeps its layout
        // background.
        Drawable mybtnBg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        mybtnBg = ResourceUtils.toMutableDrawable(mybtnBg);
        mybtnBg = ResourceUtils.applyTint(mybtnBg,
                ResourceUtils.createStateColors(ThemeColors.progressColor, ThemeColors.seekBarColor));
        if (mybtnBg != null && spotifyButton != null)
            spotifyButton.setBackground(mybtnBg);

        // The header and title colors are set here as well, so a theme change needs only another
        // applyTheme call to recolor them.
        if (header != null)
            header.setBackgroundColor(ThemeColors.headerBackgroundColor);
        if (titleText != null)
            titleText.setTextColor(ThemeColors.surfaceColor);

        if (content != null)
            content.setBackgroundColor(ThemeColors.backgroundColor);

    }

    /**
     * Only reapplies the theme; setupStyles calls it once, from onCreate.
     */
    private void refreshTheme() {
        applyTheme();
    }

    /**
     * Opens in a browser the address held by the same localized string that initViews shows as
     * webVisitText's text.
     */
    private void openLearnMore() {
        BrowserUtils.openUrl(SpotifyActivity.this, ResourceUtils.getLocalizedString("spotify_https___support_spotify_com_us_learn_more_guides____article_spotify_connect"));
    }

    /**
     * Needs initViews to have run first, because every listener is set on a field without a null
     * check. Both header buttons simply close the screen, although initViews makes moreButton
     * invisible.
     */
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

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

        spotifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Asks the package manager for the Spotify package's launch intent. A null result
                // means no launchable app with that id is installed, so a localized tip dialog
                // appears and the screen stays open.
                PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
                Intent intent = new Intent();
                Intent intens = pm.getLaunchIntentForPackage("com.spotify.music");
                if (intens == null) {
                    WAApplication.instance.showDialogTip(SpotifyActivity.this.getParent(), true, ResourceUtils.getLocalizedString("spotify_Find_no_Spotify__would_like_to_download_"));
                } else {
                    // Finishing right after the launch removes this screen from the back stack, so
                    // leaving the app does not return here.
                    startActivity(intens);
                    finish();
                }
            }
        });

        helpCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Checked means "don't show again", so the stored flag is the inverse of the box:
                // checked writes false and unchecked writes true.
                if (isChecked) {
                    SpotifyHelpSettings.setShowHelp(false);
                } else {
                    SpotifyHelpSettings.setShowHelp(true);
                }
            }

        });
    }

    public void setupStyles() {
        refreshTheme();
    }

    /**
     * Must run after setContentView, since every view is looked up by id in the inflated layout.
     */
    public void initViews(){
        resources = WAApplication.instance.getResources();
        content = (RelativeLayout) findViewById(R.id.vcontent);
        header = findViewById(R.id.vheader);

        backButton = (Button) findViewById(R.id.vback);
        backButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.vtitle);
        titleText.setText("Spotify");
        // The back icon is tinted with a state list built from the surface and hint colors. This
        // happens here rather than in applyTheme, so a later applyTheme call does not recolor it.
        Drawable mcback = resources.getDrawable(R.drawable.select_icon_menu_back);
        mcback = ResourceUtils.toMutableDrawable(mcback);
        final ColorStateList cslBack = ResourceUtils.createStateColors(ThemeColors.surfaceColor, ThemeColors.hintTextColor);
        mcback = ResourceUtils.applyTint(mcback, cslBack);
        if (mcback != null)
            backButton.setBackground(mcback);

        introText = (TextView) this.findViewById(R.id.txt1);
        infoText = (TextView) this.findViewById(R.id.txt2);
        guideImage = (ImageView) this.findViewById(R.id.img1);
        step0Text = (TextView) this.findViewById(R.id.txt_spotify_step0);
        step1Text = (TextView) this.findViewById(R.id.txt_spotify_step1);
        step2Text = (TextView) this.findViewById(R.id.txt_spotify_step2);
        step3Text = (TextView) this.findViewById(R.id.txt_spotify_step3);
        step4Text = (TextView) this.findViewById(R.id.txt_spotify_step4);

        moreButton = (Button) findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        webVisitText = (TextView) findViewById(R.id.spotify_web_visit);
        spotifyButton = (Button) findViewById(R.id.btn_spotify_setting);
        helpCheckBox = (CheckBox) findViewById(R.id.radiobutton_spotify_help_show);
        // Unchecked before bindListeners attaches the change listener, so this reset does not
        // write to SpotifyHelpSettings.
        helpCheckBox.setChecked(false);

        introText.setText(ResourceUtils.getLocalizedString("spotify_Spotify_lets_you_listen_to_millions_of_songs___the_artists_you_love__the_latest_hits__and_di"));
        infoText.setText(ResourceUtils.getLocalizedString("spotify_For_information_on_how_to_setup_and_use_Spotify_Connect_please_visit"));
        step0Text.setText(ResourceUtils.getLocalizedString("spotify_Open_the_Spotify_App_"));
        step1Text.setText(ResourceUtils.getLocalizedString("spotify_Play_any_song_of_your_choosing_"));
        step2Text.setText(ResourceUtils.getLocalizedString("spotify_Tap_the_song_that_is_currently_playing_at_the_bottom_of_the_app_"));
        // Placeholder text only; applyTheme overwrites it with the HTML version that carries the
        // inline icon.
        step3Text.setText(ResourceUtils.getLocalizedString("spotify_Tap_the_Spotify_Connect_icon___myicon___"));
        step4Text.setText(ResourceUtils.getLocalizedString("spotify_Select_your_speaker__or_speaker_group_from_the_list_"));
        webVisitText.setText(ResourceUtils.getLocalizedString("spotify_https___support_spotify_com_us_learn_more_guides____article_spotify_connect"));
        helpCheckBox.setText(ResourceUtils.getLocalizedString("spotify_Don_t_show_again_"));
        spotifyButton.setText(ResourceUtils.getLocalizedString("spotify_RUN_NOW"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated first because initViews resolves all of its views from it.
        setContentView(R.layout.spotify_notice);

        initViews();
        bindListeners();
        // Styles come last because applyTheme relies on the resources field and the views assigned
        // in initViews.
        setupStyles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the finished activity to InputMethodUtils after the base teardown has run.
        InputMethodUtils.clearInputMethodReferences(this);
    }

}
