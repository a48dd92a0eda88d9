package com.galsaza.view.pagesdevcenter.screenSettings.model;

/** One playback screen to pick: its preview drawable, and the default page and sub view it sets. */
public class PlaybackScreenInfo {
    private final String img;
    private final int defaultPage;
    private final int subView;

    public PlaybackScreenInfo(String img, int defaultPage, int subView) {
        this.img = img;
        this.defaultPage = defaultPage;
        this.subView = subView;
    }

    public String getImg() {
        return img;
    }

    public int getDefaultPage() {
        return defaultPage;
    }

    public int getSubView() {
        return subView;
    }
}
