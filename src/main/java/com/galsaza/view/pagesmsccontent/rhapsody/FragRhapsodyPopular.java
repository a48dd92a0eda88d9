package com.galsaza.view.pagesmsccontent.rhapsody;

import android.view.View;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.AudioPro.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.service.PlaybackQueueHelper;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Arrays;
import java.util.List;

import app.resources3.ResourceUtils;
import app.rhapsody.ListCallback;
import app.rhapsody.RhapsodyService;
import app.rhapsody.TorrariaUrls;

/** The popular albums of a genre, as a grid with the genre's name in the header. */
public class FragRhapsodyPopular extends FragRhapsodyArtist_Albums {
    private Tag tag = null;
    private boolean autoPlay = false;

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /** Set to play at once: when the page opens, the tag's most popular album plays from its first track. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The name of the string shown after the genre name. */
    protected String titleKey() {
        return "torraria_Popular";
    }

    @Override
    public void initView() {
        super.initView();
        cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        String title = ResourceUtils.getString(WAApplication.instance, 0, titleKey());
        ((TextView) cview.findViewById(R.id.vtitle)).setText(tag == null ? title : tag.name + " " + title);
        cview.findViewById(R.id.vback).setOnClickListener(v -> goBackPage(this));
        if (autoPlay && tag != null && tag.genres != null && !tag.genres.isEmpty()) {
            RhapsodyService.getRecommendedAlbums(tag.genres.get(0).id, 1, new ListCallback() {
                @Override
                public void onSuccess(List list) {
                    if (list != null && !list.isEmpty()) {
                        playAlbum((Album) list.get(0));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
    }

    /** Plays the album from its first track, the way the album page's play button does. */
    private void playAlbum(Album album) {
        SourceItemBase source = new TorrariaSourceItem();
        source.Name = album.name;
        source.Source = getSourceName();
        source.SearchUrl = String.format(TorrariaUrls.getAlbumTracksUrl(), album.id, TorrariaUrls.API_KEY);
        PlaybackQueueHelper.playSourceList(source, Arrays.asList(new AlbumInfo()), 0);
    }

    /** Pops the page from its parent fragment when it has one, else from the activity. */
    static void goBackPage(FragRhapsodyBase page) {
        if (page.getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(page.getParentFragment());
        } else {
            com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(page.getActivity());
        }
    }
}
