/*
 * Extends the shared play-list header with TuneIn paging, layout and navigation details.
 * TuneInResult.convertMusicHeader fills it from one response item plus the response's paging
 * block. Most members are plain accessors. isHideMore is derived from the navigation URL, and
 * cloneHeader makes a separate copy through a JSON round trip.
 */
package com.zentalia.linkplaytuneinsdk.bean;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.utils.JsonUtils;

public class TuneInHeader extends LPPlayHeader {
    /** The number of items per page of the paged list. */
    private int perPage;

    public int getPerPage() {
        return perPage;
    }

    /**
     * convertMusicHeader sets this from the response's Paging.ItemCount. It stays 0 when the
     * response has no Paging.
     */
    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }


    //媒体的布局形式，例如 HeaderlessList/HeaderlessCard/Carousel/Gallery
    private String layout;

    //以下是二级目录时候使用的，二级目录使用
    private String containerNavigationUrl;//二级目录的跳转参数
    private String containerNavigationTitle;
    private boolean isHideFooterMore;//是否隐藏页面的 footer more
    private boolean isMixedView;//是否是２级目录，一对多的情况
    private boolean isBrickLayout;//是否是砖块布局
    private boolean isEpisodes;//是否是Topics节目页面布局
    private boolean isShows;//用于节目页面判断 {containerType:Programs}
    private boolean isBrowseLayout;

    private String next;//下一页的地址
    private String pivotsContentsUrl;//pivots的跳转参数

    public boolean isBrowseLayout() {
        return isBrowseLayout;
    }

    public void setBrowseLayout(boolean browseLayout) {
        isBrowseLayout = browseLayout;
    }

    public boolean isShows() {
        return isShows;
    }

    public void setShows(boolean shows) {
        isShows = shows;
    }

    public boolean isEpisodes() {
        return isEpisodes;
    }

    public void setEpisodes(boolean episodes) {
        isEpisodes = episodes;
    }

    public boolean isBrickLayout() {
        return isBrickLayout;
    }

    public void setBrickLayout(boolean brickLayout) {
        isBrickLayout = brickLayout;
    }

    public String getPivotsContentsUrl() {
        return pivotsContentsUrl;
    }

    public void setPivotsContentsUrl(String pivotsContentsUrl) {
        this.pivotsContentsUrl = pivotsContentsUrl;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public boolean isMixedView() {
        return isMixedView;
    }

    /**
     * convertMusicHeader first sets this from its isMixed argument. It may later force it to false
     * for a Browse root HeaderlessList or for a Prompt child layout.
     */
    public void setMixedView(boolean mixedView) {
        isMixedView = mixedView;
    }


    public boolean isHideFooterMore() {
        return isHideFooterMore;
    }

    public void setHideFooterMore(boolean hideFooterMore) {
        isHideFooterMore = hideFooterMore;
    }

    public String getContainerNavigationUrl() {
        return containerNavigationUrl;
    }

    public void setContainerNavigationUrl(String containerNavigationUrl) {
        this.containerNavigationUrl = containerNavigationUrl;
    }

    public String getContainerNavigationTitle() {
        return containerNavigationTitle;
    }

    public void setContainerNavigationTitle(String containerNavigationTitle) {
        this.containerNavigationTitle = containerNavigationTitle;
    }

    /**
     * Returns true when containerNavigationUrl is null or empty. convertMusicHeader sets that URL
     * from ContainerNavigation and then overwrites it from Pivots.More when that is present, so
     * either source makes this false.
     */
    public boolean isHideMore() {
        return TextUtils.isEmpty(containerNavigationUrl);
    }

    @Override
    public TuneInHeader cloneHeader() {
        // The copy is a new object rebuilt from JSON. What it holds therefore depends on what
        // JsonUtils writes and reads for each field, including the fields inherited from
        // LPPlayHeader.
        String jsonClone = JsonUtils.toJson(this);
        return JsonUtils.fromJson(jsonClone, TuneInHeader.class);
    }
}
