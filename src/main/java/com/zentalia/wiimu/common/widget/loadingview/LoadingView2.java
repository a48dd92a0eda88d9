package com.zentalia.wiimu.common.widget.loadingview;

/** Something that shows a page is loading: a LoadingView over the page, or a loading dialog. */
public interface LoadingView2 {
    void show();

    void dismiss();

    boolean isShowing();
}
