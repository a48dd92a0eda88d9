// Stand-in for the pull-to-refresh layout library that the app carries under a renamed package, which no registry
// serves: a GridView that tells PullToRefreshLayout when it is at its top or end.
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import ui.pull.PullCheck;

public class PullableGridView extends GridView implements PullCheck {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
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
