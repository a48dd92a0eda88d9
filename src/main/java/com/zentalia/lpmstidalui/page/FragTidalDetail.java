/*
 * Shows the page for one TIDAL album, artist or playlist, chosen by the item type of playItem.
 * showAlbum and showArtist build a bare TidalPlayItem and push a new page, and loadData then picks
 * the manager request that fills the shared list. For artists, a second request fetches the
 * biography, which canShowDetail and showDetail read. toggleFavorite uses the favorited flag to
 * choose between adding and removing, and flips the flag only once the server answers.
 */
package com.zentalia.lpmstidalui.page;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalArtistBio;
import com.zentalia.lpmstidal.bean.TidalPlayItem;

import java.util.ArrayList;
import java.util.List;

import app.res.groupB.StringIds;
import app.tidal.TidalPairCallback;
import p9.ThreadUtils2;
import v4.AppContext;

/**
 * The page of one TIDAL album (type 2), artist (type 3) or playlist/radio/mix: its sections, an
 * artist's biography behind "detail", and a favourite toggle for the item itself.
 */
public class FragTidalDetail extends FragTidalPage {
    /**
     * Stays null until the biography request succeeds with text; any error resets it to null.
     */
    private String biography;
    /**
     * Starts false on every new page and changes only in toggleFavorite's success branch.
     */
    private boolean favorited;

    /** An album item carries the album id as its track id. */
    public static void showAlbum(String album, String albumId, String artistId, FragmentActivity activity) {
        TidalPlayItem item = new TidalPlayItem();
        item.setItemType(2);
        item.setTrackName(album);
        item.setTrackId(albumId);
        item.setArtistId(artistId);
        show(item, activity);
    }

    /** An artist item carries the artist id as its track id. */
    public static void showArtist(String artist, String artistId, FragmentActivity activity) {
        TidalPlayItem item = new TidalPlayItem();
        item.setItemType(3);
        item.setTrackName(artist);
        item.setTrackId(artistId);
        show(item, activity);
    }

    /**
     * Does nothing when the activity is not a FragmentActivity, because FragmentNavigator needs
     * one.
     */
    private static void show(TidalPlayItem item, Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragTidalDetail fragment = new FragTidalDetail();
        fragment.setPlayItem(item);
        FragmentNavigator.addFragment((FragmentActivity) activity, fragment, R.id.vfrag, true, true);
    }

    public void setHeadItem(TidalPlayItem headItem) {
        setPlayItem(headItem);
    }

    @Override
    protected void loadData() {
        if (playItem == null) {
            return;
        }
        showLoadingView();
        LPMSTidalManager manager = LPMSTidalManager.getInstance();
        // Type 2 loads album sections and type 3 loads artist sections plus the biography. Any
        // other type is treated as a playlist, radio or mix, and its tracks are loaded with a null
        // second argument.
        if (playItem.getItemType() == 2) {
            manager.loadAlbumDetails(playItem, getActivity(), sectionsCallback());
        } else if (playItem.getItemType() == 3) {
            manager.loadArtistDetails(playItem, getActivity(), sectionsCallback());
            loadBiography();
        } else {
            manager.loadPlaylistTracks(playItem, null, sectionsCallback());
        }
    }

    private void loadBiography() {
        // The biography comes straight from the TIDAL v1 artists endpoint, keyed by the artist id
        // that showArtist stored as the track id.
        LPMSTidalManager.getInstance().fetchData("https://api.tidal.com/v1/artists/" + playItem.getTrackId() + "/bio", new TidalPairCallback() {
            @Override
            public void onResult(String result, String eTag) {
                TidalArtistBio bio = JsonUtils.fromJson(result, TidalArtistBio.class);
                // If the JSON cannot be parsed into a TidalArtistBio, biography stays null, so no
                // detail dialog is offered.
                biography = bio == null ? null : bio.getText();
            }

            @Override
            public void onError(Exception exception) {
                biography = null;
            }
        });
    }

    /**
     * An empty biography counts as absent, just like a null one.
     */
    public boolean canShowDetail() {
        return biography != null && !biography.isEmpty();
    }

    public void showDetail() {
        if (canShowDetail() && getActivity() != null) {
            new AlertDialog.Builder(getActivity()).setTitle(getTitle()).setMessage(biography).show();
        }
    }

    /** The tracks of the page, for the queue. */
    public List getPlayItems() {
        // Keeps only rows of item type 5, so section entries such as albums or artists listed on
        // the page stay out of the queue.
        List<LPPlayItem> tracks = new ArrayList<>();
        for (LPPlayItem item : rows) {
            if (item.getItemType() == 5) {
                tracks.add(item);
            }
        }
        return tracks;
    }

    public void toggleFavorite() {
        if (playItem == null) {
            return;
        }
        // The item type maps to the favourites collection: 2 becomes "albums", 3 becomes
        // "artists", and every other type becomes "playlists".
        String type = playItem.getItemType() == 2 ? "albums" : playItem.getItemType() == 3 ? "artists" : "playlists";
        TidalPairCallback callback = new TidalPairCallback() {
            @Override
            public void onResult(String result, String eTag) {
                // The flag flips only after the server confirms. The toast then reads the new
                // state: false to true shows "added".
                favorited = !favorited;
                ToastUtils2.show(AppContext.context, AppContext.getString(favorited ? StringIds.addedToFavorites : StringIds.removedFromFavorites));
            }

            @Override
            public void onError(Exception exception) {
                // The flag is still unchanged here, so favorited being true means a removal
                // failed, and false means an add failed.
                ToastUtils2.show(AppContext.context, AppContext.getString(favorited ? StringIds.removeFavoriteFailed : StringIds.addFavoriteFailed));
            }
        };
        if (favorited) {
            LPMSTidalManager.getInstance().removeFavorite(type, playItem.getTrackId(), callback);
        } else {
            LPMSTidalManager.getInstance().addToFavorites(type, playItem.getTrackId(), callback);
        }
    }
}
