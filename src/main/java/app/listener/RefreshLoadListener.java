/*
 * Joins the pull-to-refresh callback with SmartRefreshLayout's load-more listener interface.
 */
package app.listener;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public interface RefreshLoadListener extends RefreshLayoutListener, OnLoadMoreListener {

}
