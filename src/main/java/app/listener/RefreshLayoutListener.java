/*
 * Callback run when a SmartRefreshLayout pull-to-refresh begins; it receives the layout.
 */
package app.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface RefreshLayoutListener {
    public void onRefresh(RefreshLayout content);
}
