package com.zentalia.linkplaytuneinsdk.bean;

/**
 * The "Presentation" block of a TuneIn response or item: how the group is laid out (HeaderlessList,
 * Gallery, Carousel, BrickTile, OnDemandTile, Prompt, ...).
 */
public class PresentationBean {
    private String Layout;

    public String getLayout() {
        return Layout;
    }
}
