package app.listener;

/**
 * Refresh plus load-more, for screens that support both.
 */
public interface RefreshLoadListener extends RefreshLayoutListener, LoadMoreListener {

}
