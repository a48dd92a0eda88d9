package com.galsaza.model.bralavio;

import java.io.Serializable;

public class BralaVioHeader implements Serializable {
    public String headId = "";
    public String headTitle = "";
    public String mediaSource = "";
    public String mediaType = "";
    public String searchUrl = "";
    public int headType = 0;
    public BralaVioDirItem fatherItem = null;

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public void setFatherItem(BralaVioDirItem fatherItem) {
        this.fatherItem = fatherItem;
    }
}
