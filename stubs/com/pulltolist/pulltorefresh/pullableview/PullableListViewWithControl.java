// Stand-in for the pull-to-refresh layout library that the app carries under a renamed package, which no registry
// serves: a PullableListView (whose pulling each way can be switched off) under the name some pages use.
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

public class PullableListViewWithControl extends PullableListView {

    public PullableListViewWithControl(Context context) {
        super(context);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
