// Stand-in for the swipe-row widget that the app carries under a renamed package (com.views.view), which no
// registry serves: a list adapter whose rows hold a SwipeLayout; subclasses make a row once and fill it per
// position.
package com.views.view.swipelayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SwipeItemController extends BaseAdapter {

    /** Id of the SwipeLayout inside the row for position. */
    public abstract int getSwipeLayoutId(int position);

    public abstract View createView(int position, ViewGroup parent);

    public abstract void bindView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : createView(position, parent);
        bindView(position, row);
        return row;
    }
}
