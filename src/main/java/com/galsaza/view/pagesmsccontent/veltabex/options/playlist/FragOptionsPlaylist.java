/*
 * Loads the user's playlists once the entry animation ends and shows them through an adapter that
 * shares the playlists list. The more button turns editMode on and off for the whole list; while
 * it is on, taps no longer open a playlist. Deleting takes two steps: the row's icon toggles
 * bClickedDel on that item, and the delete action sends the request. After a successful delete the
 * list is fetched again with forced set; after a failure the row's delete state is cleared. All
 * results are applied on the main thread through handler.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.playlist;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.veltabex.VeltabexApi;
import app.veltabex.adapter.EditablePlaylistAdapter;

/**
 * The user's Veltabex playlists. A tap opens one; the more button switches to edit mode, where a
 * row's icon asks for deletion (bClickedDel) and its delete text removes the playlist.
 */
public class FragOptionsPlaylist extends FragVeltabexBase {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Button backButton;
    private Button editButton;
    private EditablePlaylistAdapter adapter;
    /**
     * Replaced by each load. Positions from the adapter index into the list that is current at the
     * time.
     */
    private List playlists = new ArrayList();
    private boolean editMode = false;

    @Override
    protected int getLayoutId() {
        // Shares the purchases layout; its vmore button is the edit toggle on this page.
        return R.layout.frag_veltabex_purchases;
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        editButton = cview.findViewById(R.id.vmore);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("veltabex_Playlists"));
        ListView list = cview.findViewById(R.id.vlist);
        adapter = new EditablePlaylistAdapter(getActivity(), this);
        adapter.setData(playlists);
        list.setAdapter(adapter);
        initPageView(cview);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> {
            if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                FragmentNavigator.popTopFragment(getActivity());
            }
        });
        editButton.setOnClickListener(v -> {
            // A second press leaves edit mode, and the adapter redraws the rows in the new mode.
            editMode = !editMode;
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        });
        adapter.setOnItemClickListener(this::openPlaylist);
        adapter.setOnDeleteListener(position -> {
            VeltabexPlaylistItem playlist = (VeltabexPlaylistItem) playlists.get(position);
            // Only this item's flag changes; tapping the icon again turns the delete state off.
            playlist.bClickedDel = !playlist.bClickedDel;
            adapter.notifyDataSetChanged();
        });
        adapter.setOnEditListener(this::deletePlaylist);
    }

    @Override
    protected void onAnimationFinished() {
        // The first load passes forced false; only the reload after a deletion passes true.
        loadPlaylists(false);
    }

    private void loadPlaylists(boolean forced) {
        showLoadingView();
        VeltabexApi.getUserPlaylists(forced, new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                handler.post(() -> showPlaylists(list));
            }

            @Override
            public void onError(Throwable e, int code) {
                handler.post(() -> showPlaylists(null));
            }
        });
    }

    private void showPlaylists(List list) {
        dismissLoadingView();
        // A null result from a failed load shows an empty list.
        playlists = list == null ? new ArrayList() : list;
        adapter.setData(playlists);
        adapter.notifyDataSetChanged();
    }

    private void deletePlaylist(int position) {
        VeltabexPlaylistItem playlist = (VeltabexPlaylistItem) playlists.get(position);
        VeltabexApi.deletePlaylist(playlist.id, new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                // After a successful delete the whole list is fetched again rather than the row
                // being removed locally.
                handler.post(() -> loadPlaylists(true));
            }

            @Override
            public void onError(Throwable e, int code) {
                handler.post(() -> {
                    // On failure the playlist stays in the list and its row leaves the delete
                    // state.
                    playlist.bClickedDel = false;
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }

    private void openPlaylist(int position) {
        // While editing, taps are reserved for the delete controls.
        if (editMode) {
            return;
        }
        FragVeltabexDetail detail = new FragVeltabexDetail();
        // The playlist item itself is passed to the detail page.
        detail.setCurrentItem((VeltabexPlaylistItem) playlists.get(position));
        com.zentalia.baseui.FragmentNavigator.replaceFragment(this, detail, true);
    }
}
