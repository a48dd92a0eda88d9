/*
 * Hosts a single FragAddPlaylist in the vfrag container of the alarm activity layout and fills it
 * from the two intent extras. The data item is passed on as a release. It is used as it is when it
 * is already a VeltabexNewReleasesItem, converted with coverReleaseItem when it is another
 * VeltabexBaseItem, and left unset otherwise.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.view.pagesmsccontent.veltabex.playlist.FragAddPlaylist;
import com.zentalia.baseui.FragmentNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds tracks to one of the user's Veltabex playlists: the item they come from
 * ("TabVeltabexMgtActivity_data_item") and the tracks ("TabVeltabexMgtActivity_tracks") go to the
 * playlist page, which finishes the activity when done.
 */
public class TabVeltabexMgtActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_alarm_activity);
        // On re-creation the fragment manager restores the fragment that is already there, so
        // adding another one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Serializable dataItem = getIntent().getSerializableExtra("TabVeltabexMgtActivity_data_item");
        Serializable tracks = getIntent().getSerializableExtra("TabVeltabexMgtActivity_tracks");
        FragAddPlaylist addPlaylist = new FragAddPlaylist();
        if (dataItem instanceof VeltabexNewReleasesItem) {
            addPlaylist.setAlbum((VeltabexNewReleasesItem) dataItem);
        } else if (dataItem instanceof VeltabexBaseItem) {
            addPlaylist.setAlbum(((VeltabexBaseItem) dataItem).coverReleaseItem((VeltabexBaseItem) dataItem));
        }
        // A tracks extra that is missing or is not a List becomes an empty list, so the page never
        // receives null.
        addPlaylist.setSelectedItems(tracks instanceof List ? (List) tracks : new ArrayList());
        FragmentNavigator.addFragment(this, addPlaylist, R.id.vfrag, false, false);
    }
}
