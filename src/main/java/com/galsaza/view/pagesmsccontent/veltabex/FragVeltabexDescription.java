/*
 * Shows the details of a single album item: title, artist, bit depth and sampling rate, a hi-res
 * badge, release date and label, genre, and a link to its digital booklet. The item is set through
 * setAlbumItem and read only while initView fills the views, so later changes to it are not shown.
 * The back button returns to the previous fragment, and the booklet link opens the item's booklet
 * URL in whatever app handles ACTION_VIEW for it.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.utils.TimeFormatUtils;

import java.util.Observable;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

public class FragVeltabexDescription extends FragVeltabexBase {
    private Handler handler4 = new Handler();

    private Resources resources3;
    private TextView titleText = null;

    private Button backButton = null;
    private Button moreButton = null;
    private RelativeLayout labelLayout = null;
    private TextView albumTitleLabel = null;
    private TextView artistLabel = null;
    private TextView hiResLabel = null;
    private TextView bitDepthLabel = null;
    private TextView releasedLabel = null;
    private TextView genreLabel = null;
    private TextView bookletLink = null;

    private VeltabexNewReleasesItem albumItem = null;

    /**
     * Creates and stores an empty item when none was set, so the view code can read fields without
     * null checks; after the first call, albumItem itself is no longer null.
     */
    public VeltabexNewReleasesItem getAlbumItem()
    {
        if( this.albumItem == null ) {
            this.albumItem = new VeltabexNewReleasesItem();
        }
        return this.albumItem;
    }

    public void setAlbumItem(VeltabexNewReleasesItem i)
    {
        this.albumItem = i;
    }

    public void onAlbumDetailLoaded(NewReleaseDetailAlbumInfoItem item) {
    }

    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Runs only while attached to an activity. It first closes the special loading
                // dialog when AppConfig uses it, then pops the parent fragment's back stack when
                // nested, or the activity's top fragment otherwise.
                if (getActivity() != null) {
                    if (AppConfig.useMusicSourceSpecialDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    if (getParentFragment() != null) {
                        FragmentNavigator.popFragmentBackStack(getParentFragment());
                    } else {
                        com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                    }
                }
            }
        });

        bookletLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks reach here only when initView made the link visible, which requires a
                // non-blank booklet URL.
                if (albumItem == null) {
                    return;
                }

                String url = albumItem.goodies_original_url;
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initUtils()
    {
        // Status bar padding
        StatusBarUtils.setStatusBarPadding(cview, true);
        // initUtils dereferences the label fields that initView assigns, so it depends on initView
        // having run first.
        this.albumTitleLabel.setTextColor(ThemeColors.titleTextColor);
        this.artistLabel.setTextColor(ThemeColors.hintTextColor);
        this.hiResLabel.setTextColor(ThemeColors.titleTextColor);
        this.bitDepthLabel.setTextColor(ThemeColors.titleTextColor);
        this.releasedLabel.setTextColor(ThemeColors.titleTextColor);
        this.genreLabel.setTextColor(ThemeColors.titleTextColor);
        this.bookletLink.setTextColor(ThemeColors.titleTextColor);
    }

    @Override
    public void initView()
    {
        // Get resources
        this.resources3 = WAApplication.instance.getResources();

        titleText = (TextView)cview.findViewById(R.id.vtitle);
        backButton = (Button)cview.findViewById(R.id.vback);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        albumTitleLabel = (TextView)cview.findViewById(R.id.vlabel1);
        artistLabel = (TextView)cview.findViewById(R.id.vlabel2);
        hiResLabel = (TextView)cview.findViewById(R.id.vlabel3);
        bitDepthLabel = (TextView)cview.findViewById(R.id.vlabel4);
        releasedLabel = (TextView)cview.findViewById(R.id.vlabel5);
        genreLabel = (TextView)cview.findViewById(R.id.vlabel6);
        bookletLink = (TextView)cview.findViewById(R.id.vlabel7);
        labelLayout = (RelativeLayout)cview.findViewById(R.id.vlabellayout);

        hiResLabel.setText(ResourceUtils.getString("HI-RES"));

        // The title is read through the AlbumInfo type; with no item set, getAlbumItem creates an
        // empty one here.
        titleText.setText(((AlbumInfo) this.getAlbumItem()).title);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        //Booklet
        this.bookletLink.setText(ResourceUtils.getString("veltabex_See_digital_booklet"));
        // getAlbumItem on the title line has already stored an item, so this reads its URL; a
        // blank URL hides the link so there is nothing to click.
        String bookletUrl = albumItem == null ? "" : albumItem.goodies_original_url;
        if (StringUtils.isBlank(bookletUrl)) {
            bookletLink.setVisibility(View.GONE);
        } else {
            bookletLink.setVisibility(View.VISIBLE);
        }

        //Album title
        this.albumTitleLabel.setText(((AlbumInfo) this.getAlbumItem()).title);
        //Artist
        this.artistLabel.setText(this.getAlbumItem().artist_name);
        //bit depth
        String bitDepthText = this.getAlbumItem().maximum_bit_depth + " bits / " + this.getAlbumItem().maximum_sampling_rate + " kHz - " + ResourceUtils.getString("veltabex_Stereo");
        // The text reads bit depth, sampling rate, then stereo; for example, maximum_bit_depth 24
        // and maximum_sampling_rate 96 give "24 bits / 96 kHz - " followed by the localized stereo
        // word.
        this.bitDepthLabel.setText(bitDepthText);

        //HI-RES
        if(this.getAlbumItem().hires == true)
        {
            // The whole label layout, not just the HI-RES text, is shown only for hi-res items and
            // is removed from the layout otherwise.
            this.labelLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            this.labelLayout.setVisibility(View.GONE);
        }

        // Released
        String released = ResourceUtils.getString("veltabex_Released") + " " + TimeFormatUtils.formatVeltabexDate(this.getAlbumItem().released_at, resources3) + "\n" + "at" + " " + this.getAlbumItem().label_name;
        // The released text spans two lines: the localized word and the formatted date, then "at"
        // and the label name.
        this.releasedLabel.setText(released);

        // Highlight the label name
        int startIndex = this.releasedLabel.getText().toString().indexOf(this.getAlbumItem().label_name);
        SpannableString span = new SpannableString(this.releasedLabel.getText().toString());
        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(resources3.getColor(R.color.dark_gray));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {}
        }, startIndex, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Setting the spannable replaces the plain text set above, which was needed only to locate
        // the label name.
        this.releasedLabel.setText(span);


        // Genre
        this.genreLabel.setText(this.getAlbumItem().genre_name);

        //Button stuff
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }
    

    @Override
    protected int getLayoutId()
    {
        return R.layout.frag_veltabex_description;
    }
}
