package app.listener;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import ui.refresh.RefreshContent;

public interface StateChangedListener {
    /**
     * Gets both old and new state, so listeners can react to specific transitions.
     */
    void onStateChanged(RefreshContent content, RefreshState oldState,
                        RefreshState newState);
}
