// Stand-in for the pull-to-refresh layout library that the app carries under a renamed package, which no registry
// serves: a PullableListView whose pulling each way can be switched off.
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

public class PullableListViewWithControl extends PullableListView {
    private boolean canPullDown = true, canPullUp = true;

    public PullableListViewWithControl(Context context) {
        super(context);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return canPullDown && super.canPullDown();
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && super.canPullUp();
    }
}
