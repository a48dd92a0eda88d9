/*
 * Shows one level of a USB disk tree and lets the user go down it or play from it. initView fills
 * items from the list handed in, or from UsbAlbumBrowser's root list, and keeps only
 * USBDiskContentItem entries. Tapping a folder pushes a new instance of this class, given that
 * folder's sub-list and name, through the parent fragment. Tapping a track plays every track in
 * the level, starting at the tapped one. The inflated view is cached across onCreateView calls,
 * but the list is rebuilt each time.
 */
package com.galsaza.view.pagesmsccontent.mymusic.usb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.zentalia.baseui.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.usb.UsbAlbumBrowser;

/**
 * The USB disk as folders, built by UsbAlbumBrowser from the tracks handed to it. Without a list
 * set (setTrackList(null)) the page shows the top level. A folder opens the next level on a page
 * of its own; a track plays the tracks of its folder from that one.
 */
public class FragTabMusicUSBDiskRoot extends FragTabLocBase {
    /**
     * Kept across view recreation, so returning from the back stack reuses the same view tree.
     */
    private View rootView;
    private List trackList;
    /**
     * Null on the root page. The title then uses the "mymusic_USB_Disk" string, and the play queue
     * is named after the tapped track.
     */
    private String folderName;
    /**
     * The adapter is built on this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<USBDiskContentItem> items = new ArrayList<>();

    public void setTrackList(List trackList) {
        this.trackList = trackList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused rootView is detached from its old container
        // first; otherwise the framework throws when the fragment attaches it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Runs on every onCreateView, so the level is reloaded each time the page is shown again.
        initView();
        StatusBarUtils.setStatusBarPadding(rootView, true);
        return rootView;
    }

    @Override
    public void initView() {
        // Cleared first because initView reruns; without this, entries would repeat.
        items.clear();
        List list = trackList != null ? trackList : UsbAlbumBrowser.getInstance().buildRootList();
        // Entries of any other type are dropped silently.
        for (Object o : list) {
            if (o instanceof USBDiskContentItem) items.add((USBDiskContentItem) o);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(folderName != null ? folderName : ResourceUtils.getString("mymusic_USB_Disk"));
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        Button backButton = rootView.findViewById(R.id.vback);
        // Folder pages are pushed onto the parent fragment's stack, so popping it goes back up one
        // level.
        backButton.setOnClickListener(v -> FragmentNavigator.popFragmentBackStack(getParentFragment()));
        ListView listView = rootView.findViewById(R.id.vlist);
        listView.setAdapter(new ArrayAdapter<USBDiskContentItem>(getActivity(), R.layout.common_item_normal, R.id.title, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter inflates or recycles the row and writes toString() into R.id.title;
                // the next line overwrites that with the entry's name.
                View view = super.getView(position, convertView, parent);
                USBDiskContentItem item = getItem(position);
                ((TextView) view.findViewById(R.id.title)).setText(item.name);
                ((TextView) view.findViewById(R.id.subTitle)).setText(item.isMedia ? item.albumInfo.artist : String.valueOf(item.number));
                view.findViewById(R.id.nextArrow).setVisibility(item.isMedia ? View.GONE : View.VISIBLE);
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(items.get(position)));
        initPageView(rootView);
    }

    /**
     * Example with items [folder A, track x, folder B, track y]: tapping y counts only x before
     * it, so index is 1. That index is the start position handed to playListAt.
     */
    private void onItemClick(USBDiskContentItem item) {
        if (item.isMedia) {
            List tracks = UsbAlbumBrowser.getInstance().getMediaItems(items);
            int index = 0;
            for (USBDiskContentItem it : items) {
                // Compared by identity, so two entries with equal fields still stop at the one
                // actually tapped.
                if (it == item) break;
                if (it.isMedia) index++;
            }
            PlaybackQueueHelper.playListAt(tracks, index, folderName != null ? folderName : item.name);
            withWaiting3sShowing();
        } else {
            FragTabMusicUSBDiskRoot next = new FragTabMusicUSBDiskRoot();
            next.setTrackList(UsbAlbumBrowser.getInstance().buildSubList(item));
            // Set directly on the private field of the new instance; it names both the next page's
            // title and its play queue.
            next.folderName = item.name;
            FragmentNavigator.replaceFragment(getParentFragment(), next, true);
        }
    }
}
