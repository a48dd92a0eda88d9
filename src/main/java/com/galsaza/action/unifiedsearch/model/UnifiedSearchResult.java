package com.galsaza.action.unifiedsearch.model;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one source found for one keyword, a result list per search type (the header's headType);
 * later pages are appended to the list of their type.
 */
public class UnifiedSearchResult {

    private final Map<Integer, LPPlayMusicList> results = new HashMap<>();

    public LPPlayMusicList getResultWithType(int type) {
        return results.get(type);
    }

    /** Stores the list under its header's type; a list without a header is not stored. */
    public void setResultWithType(LPPlayMusicList list) {
        if (list != null && list.getHeader() != null) {
            setResultWithType(list.getHeader().getHeadType(), list);
        }
    }

    public void setResultWithType(int type, LPPlayMusicList list) {
        results.put(type, list);
    }

    public void loadMore(LPPlayMusicList page) {
        if (page != null && page.getHeader() != null) {
            loadMore(page.getHeader().getHeadType(), page);
        }
    }

    /** Appends the page's items to the stored list of that type, or stores the page if there is none. */
    public void loadMore(int type, LPPlayMusicList page) {
        if (page == null) return;
        LPPlayMusicList stored = results.get(type);
        if (stored == null) {
            results.put(type, page);
            return;
        }
        List items = new ArrayList();
        if (stored.getList() != null) items.addAll(stored.getList());
        if (page.getList() != null) items.addAll(page.getList());
        stored.setList(items);
    }
}
