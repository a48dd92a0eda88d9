/*
 * Notified with the SmartRefreshLayout and its previous and new RefreshState whenever that state
 * changes.
 */
package app.listener;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface StateChangedListener {
    void onStateChanged(RefreshLayout content, RefreshState oldState,
                        RefreshState newState);
}
