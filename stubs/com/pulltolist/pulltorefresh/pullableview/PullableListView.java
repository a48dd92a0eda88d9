// Stand-in for the pull-to-refresh layout library that the app carries under a renamed package, which no registry
// serves: a ListView that tells PullToRefreshLayout when it is at its top or end.
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import ui.pull.PullCheck;

public class PullableListView extends ListView implements PullCheck {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
