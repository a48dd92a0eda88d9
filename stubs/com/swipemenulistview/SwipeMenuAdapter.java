// Stand-in for the swipe-menu list library that the app carries under a renamed package, which no registry serves:
// the adapter base of a SwipeMenuListView, which asks it which rows may be swiped.
package com.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class SwipeMenuAdapter extends BaseAdapter {
    public boolean isSwipeEnabled(int position) {
        return true;
    }
}
