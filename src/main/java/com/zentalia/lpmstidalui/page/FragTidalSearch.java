/*
 * Runs TIDAL search over the shared list page. At first the rows come from the locally stored
 * history. Submitting a non-empty query switches the page to the manager's results, shown through
 * sectionsCallback. Any tapped row is saved to the history before it opens.
 */
package com.zentalia.lpmstidalui.page;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsaza.AudioPro.R;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.utils.TidalLocalSearchHistoryUtil;

/**
 * TIDAL search: the local history until a query is sent, then the top hits; an opened hit joins
 * the history.
 */
public class FragTidalSearch extends FragTidalPage {
    /**
     * Once a query has been sent this becomes false for good, so a later refreshHistory will not
     * replace the results with history.
     */
    private boolean showingHistory = true;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tidal_search;
    }

    @Override
    protected String getTitle() {
        return "TIDAL";
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        EditText searchText = getRootView().findViewById(R.id.vsearch);
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions and empty text are left to default handling by returning false.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || v.getText().length() == 0) {
                return false;
            }
            showingHistory = false;
            showLoadingView();
            LPMSTidalManager.getInstance().search(v.getText().toString(), "top", 0, 50, sectionsCallback());
            return true;
        });
    }

    @Override
    protected void loadData() {
        TidalLocalSearchHistoryUtil.loadHistory(this);
        refreshHistory();
    }

    /**
     * Public so it can be called from outside this page; while results are showing it does
     * nothing.
     */
    public void refreshHistory() {
        if (showingHistory) {
            showSections(TidalLocalSearchHistoryUtil.buildHistoryList());
        }
    }

    @Override
    protected void onRowClick(int position) {
        // The item is saved to the history before the shared handler opens it.
        TidalLocalSearchHistoryUtil.addHistory((TidalPlayItem) rows.get(position));
        super.onRowClick(position);
    }
}
