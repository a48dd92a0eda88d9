package app.listener;

import ui.refresh.RefreshContent;

/**
 * Refresh callback that receives the RefreshContent being refreshed.
 */
public interface RefreshLayoutListener {
    public void onRefresh(RefreshContent content);
}
