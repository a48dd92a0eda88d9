/*
 * Shows an artist's biography page: a header image, the artist name in both the title bar and the
 * body, and the bio as HTML whose links are tinted with the theme accent colour and can be tapped.
 * setArtistBio supplies the data before onActivityCreated fills the views. The layout is inflated
 * and initialised once per instance. The back button pops either the parent fragment's back stack
 * or the activity's top fragment.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.AudioPro.R;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.utils.HtmlTips;

import config.ThemeColors;
import app.statusbar.StatusBarUtils;

public class FragRhapsodyBiosBlurbs extends FragRhapsodyBase {
    private ImageView artistImage;
    private TextView nameView;
    private TextView bioView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    private Artist artist;
    private String bio;

    /**
     * When artist is non-null, bio must be non-null too, because onActivityCreated reads it.
     * Call this before onActivityCreated.
     */
    public void setArtistBio(Artist artist, String bio) {
        this.artist = artist;
        this.bio = bio;
    }

    @Override
    public void bindSlots() {
        // Only the back button is wired; the more button is hidden in initView.
        backButton.setOnClickListener(backClickListener);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    @Override
    public void initView() {
        scrollView = (PTRScrollView) cview.findViewById(R.id.main_view);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE hides the button but keeps its space in the title bar, unlike GONE.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        artistImage = (ImageView) cview.findViewById(R.id.artist_image);
        nameView = (TextView) cview.findViewById(R.id.artist_name);
        bioView = (TextView) cview.findViewById(R.id.artist_bio);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without an artist, every view keeps its inflated defaults.
        if (artist == null) {
            return;
        }

        // The image URL is built from artist.id with a fixed image size in the path.
        String url = String.format("https://api.torraria.com/imageserver/v2/artists/%s/images/633x422.jpg", artist.id);
        loadImage(artistImage, url);

        nameView.setText(artist.name);
        titleView.setText(artist.name);
        // The accent colour becomes a hex string for the font tag's color attribute.
        String hexColor = HtmlTips.toHexColor(ThemeColors.accentColor);
        // Each link is wrapped in a font tag: see <a href='u'>X</a>. becomes see <font
        // color='HEX'><a href='u'>X</a> </font>. A space is added after every closing anchor.
        String html = bio.replaceAll("<a", "<font color='" + hexColor + "'><a");
        html = html.replaceAll("/a>", "/a> </font>");
        bioView.setText(Html.fromHtml(html));
        // LinkMovementMethod routes taps on the rendered spans to their links; without it the
        // links would show but do nothing.
        bioView.setClickable(true);
        bioView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_bioblurbs, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    private void updateTheme() {
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares by identity, so the listener only acts when it is attached to backButton.
            if (v == backButton) {
                // A nested page pops its parent's back stack. Otherwise the top fragment is popped
                // from the activity through the package's own FragmentNavigator, which is a
                // different class from the imported one.
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            }
        }
    };

}
