/*
 * Track search page built from the shared list layout, with a text field added in code as the
 * list's first row. onCreateView inflates the view once, caching it in cview, then runs initView,
 * bindSlots and initUtils in that order, since bindSlots uses the buttons, field and list that
 * initView finds or creates. A search key on the field sends the trimmed query to
 * RhapsodyService.searchCatalog. Replies are posted through handler, where they replace tracks and
 * the adapter's rows. A tap on a row maps back into tracks and opens that track's album page with
 * the track selected.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Tracks;
import com.pulltorefresh.library.view.PTRListView;
import com.zentalia.baseui.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.rhapsody.RhapsodyService;
import app.rhapsody.TorrariaSearchListener;
import app.rhapsody.adapters.TrackListAdapter;
import app.statusbar.StatusBarUtils;

/**
 * Searches the Torraria catalog for tracks. The query is typed in the field above the list; a
 * tapped track opens its album with the track selected.
 */
public class FragRhapsodySearch extends FragRhapsodyBase {
    /**
     * The result count asked of searchCatalog for each query; only this one page is fetched.
     */
    private static final int PAGE_SIZE = 100;
    private Button backButton = null;
    private TextView titleView = null;
    private EditText queryField = null;
    private TrackListAdapter trackAdapter = null;
    /**
     * Starts empty, so a tap before any search is dropped by the click listener's bounds check.
     */
    private List tracks = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view with its query and results as they were, without
        // running the setup again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        backButton = cview.findViewById(R.id.vback);
        titleView = cview.findViewById(R.id.vtitle);
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        initPageView(cview);
        titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "content_Search"));

        listView = cview.findViewById(R.id.vlist);
        // The field scrolls with the rows and takes list position 0, which is why the click
        // listener subtracts one.
        queryField = new EditText(getActivity());
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        listView.getRefreshableView().addHeaderView(queryField);
        trackAdapter = new TrackListAdapter();
        listView.setAdapter(trackAdapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> {
            if (getParentFragment() != null) {
                FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
            }
        });
        // Every editor action runs a search, not only the search key; returning true marks the
        // action as handled.
        queryField.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            search(v.getText().toString().trim());
            return true;
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The query field is the list's first row.
            int index = position - 1;
            // Position 0, the query field, gives index -1 and is ignored; with 3 tracks, position
            // 3 maps to index 2 and position 4 is dropped.
            if (index < 0 || index >= tracks.size()) {
                return;
            }
            Tracks track = (Tracks) tracks.get(index);
            FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
            frag.setAlbum(track.album);
            frag.setSelectedTrackId(track.id);
            // Inside a parent fragment the album page replaces this one through that parent;
            // otherwise it goes into the activity's vfrag container.
            if (getParentFragment() != null) {
                FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
            } else {
                replaceFrag(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    private void search(String query) {
        // Empty or all-space queries (the caller trims them) do nothing, and the earlier results
        // stay shown.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        hideKeyboard();
        showLoadingView();
        RhapsodyService.searchCatalog(PAGE_SIZE, query, "track", false, new TorrariaSearchListener() {
            @Override
            public void onSuccess(List list, String totalKey, String totalValue) {
                // Callback work is posted to handler so the adapter and views are changed on the
                // handler's thread, whichever thread the reply arrives on.
                handler.post(() -> {
                    dismissLoadingView();
                    // A null reply becomes an empty list, so the click listener's size check and
                    // isEmpty here never see null.
                    tracks = list == null ? new ArrayList() : list;
                    trackAdapter.setTracks(tracks);
                    setEmptyView(cview, tracks.isEmpty(), ResourceUtils.getString(WAApplication.instance, 0, "torraria_NO_Result"));
                });
            }

            @Override
            public void onFailure(Throwable cause, String errorMsg) {
                handler.post(() -> {
                    dismissLoadingView();
                    // A failure shows the same no-result text as an empty reply, while tracks and
                    // the adapter keep the previous results.
                    setEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "torraria_NO_Result"));
                });
            }
        });
    }

    private void hideKeyboard() {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The field's window token picks the window whose soft keyboard is closed.
        imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, true);
    }
}
