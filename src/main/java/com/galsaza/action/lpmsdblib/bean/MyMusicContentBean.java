package com.galsaza.action.lpmsdblib.bean;

import com.zentalia.lpmsdbkit.bean.ContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A favorite playlist: the stored entry itself (title, artist, ...) plus the entries it holds and
 * the cover images shown for it (four make a tiled cover).
 */
public class MyMusicContentBean extends ContentBean {
    private List<String> images = new ArrayList<>();
    private List<ContentBean> contentBeans = new ArrayList<>();

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<ContentBean> getContentBeans() {
        return contentBeans;
    }

    public void setContentBeans(List<ContentBean> contentBeans) {
        this.contentBeans = contentBeans;
    }
}
