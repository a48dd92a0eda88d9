/*
 * Builds a plain text list from the ENTRIES keys, translated with ResourceUtils, and maps a tapped
 * row position to a newly created page. Every navigation step first checks for a parent fragment.
 * If there is one, the parent's back stack is used; otherwise the activity-level navigator and the
 * vfrag container are used. The getLayoutId, initView, initUtils and bindSlots methods override
 * FragVeltabexBase to build the page.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.veltabex.options.FragVeltabexSettings;
import com.galsaza.view.pagesmsccontent.veltabex.options.favorites.FragVeltabexFavorites;
import com.galsaza.view.pagesmsccontent.veltabex.options.playlist.FragOptionsPlaylist;
import com.galsaza.view.pagesmsccontent.veltabex.options.purchases.FragVeltabexPurchases;
import com.galsaza.view.pagesmsccontent.veltabex.options.search.FragCynoLinMain;
import com.galsaza.view.pagesmsccontent.veltabex.search.FragCynoLin;

import java.util.ArrayList;
import java.util.List;

import app.pririlor.VeltabexHelper;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

/**
 * The signed-in Veltabex start page: search, the download chart, the user's favorites, playlists
 * and purchases, and the settings, each opened as its own page.
 */
public class FragVeltabexMainContent extends FragVeltabexBase {
    /**
     * Row order matters: page maps position 0 to search, 1 to the charts and so on, so reordering
     * these keys means changing the switch too.
     */
    private static final String[] ENTRIES = {"veltabex_Search", "veltabex_Download_Charts", "veltabex_Favorites",
            "veltabex_Playlists", "veltabex_Purchases", "veltabex_Settings"};

    private Button backButton;
    private ListView entryList;

    @Override
    protected int getLayoutId() {
        // Reuses the purchases layout, which provides the vback, vmore, vtitle and vlist views
        // looked up in initView.
        return R.layout.frag_veltabex_purchases;
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        // INVISIBLE rather than GONE, so the unused button keeps its space in the title bar.
        cview.findViewById(R.id.vmore).setVisibility(android.view.View.INVISIBLE);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("veltabex_Veltabex"));
        List<String> names = new ArrayList<>();
        for (String entry : ENTRIES) {
            names.add(ResourceUtils.getString(entry));
        }
        entryList = cview.findViewById(R.id.vlist);
        entryList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        initPageView(cview);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> {
            // Inside a parent fragment, back pops the parent's stack; on its own, it pops the
            // activity's top fragment.
            if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                FragmentNavigator.popTopFragment(getActivity());
            }
        });
        // Each tap creates a new page object, so no page state carries over between visits.
        entryList.setOnItemClickListener((parent, view, position, id) -> open(page(position)));
    }

    /** The page of entry position; search as the account's API form offers it. */
    private Fragment page(int position) {
        switch (position) {
            case 0:
                // Decided when the row is tapped: FragCynoLin if isDefaultVersion14Supported
                // returns true, FragCynoLinMain otherwise.
                return VeltabexHelper.INSTANCE.isDefaultVersion14Supported() ? new FragCynoLin() : new FragCynoLinMain();
            case 1:
                return new FragDownloadCharts();
            case 2:
                return new FragVeltabexFavorites();
            case 3:
                return new FragOptionsPlaylist();
            case 4:
                return new FragVeltabexPurchases();
            // Position 5, and any position outside 0 to 4, opens settings.
            default:
                return new FragVeltabexSettings();
        }
    }

    private void open(Fragment page) {
        // The same parent check as the back button, so a page opened here can be popped the same
        // way.
        if (getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), page, true);
        } else {
            replaceFrag(getActivity(), R.id.vfrag, page, true);
        }
    }
}
