// Stand-in for the swipe-row widget that the app carries under a renamed package (com.views.view), which no
// registry serves: a SwipeListener that does nothing, to override in part.
package com.views.view.swipelayout;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
