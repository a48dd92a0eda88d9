// Stand-in for the pull-to-refresh widget library that the app carries under a renamed package, which no registry
// serves: a ScrollView inside PullToRefreshBase, with only the members this app calls.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PTRScrollView extends PullToRefreshBase<ScrollView> {

    public PTRScrollView(Context context) {
        super(context);
    }

    public PTRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView view = new ScrollView(context, attrs);
        view.setId(android.R.id.list);
        return view;
    }
}
