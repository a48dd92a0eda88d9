package com.zentalia.lpmscalmradio.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * One Calm Radio entry: a channel, a category, a background video, or a fixed menu entry.
 */
public class ElmeTecPlayItem extends LPPlayItem {
    private String description;
    // Only for subscribers.
    private boolean premium;
    // The "Favorites" entry of the browse list.
    private boolean favoriteItem;
    // A sub-category: opens the channels filed under its id.
    private boolean categoryItem;
    // A background video already downloaded.
    private boolean localVideo;
    // The downloaded background video in use.
    private boolean selectedVideo;
    // Ids of the channels this entry lists.
    private java.util.List<Integer> channels;
    // The sub-categories and channels of a category entry.
    private com.zentalia.lpmdpkit.bean.LPPlayMusicList categories;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isFavoriteItem() {
        return favoriteItem;
    }

    public void setFavoriteItem(boolean favoriteItem) {
        this.favoriteItem = favoriteItem;
    }

    public boolean isCategoryItem() {
        return categoryItem;
    }

    public void setCategoryItem(boolean categoryItem) {
        this.categoryItem = categoryItem;
    }

    public boolean isLocalVideo() {
        return localVideo;
    }

    public void setLocalVideo(boolean localVideo) {
        this.localVideo = localVideo;
    }

    public boolean isSelectedVideo() {
        return selectedVideo;
    }

    public void setSelectedVideo(boolean selectedVideo) {
        this.selectedVideo = selectedVideo;
    }

    public java.util.List<Integer> getChannels() {
        return channels;
    }

    public void setChannels(java.util.List<Integer> channels) {
        this.channels = channels;
    }

    public com.zentalia.lpmdpkit.bean.LPPlayMusicList getCategories() {
        return categories;
    }

    public void setCategories(com.zentalia.lpmdpkit.bean.LPPlayMusicList categories) {
        this.categories = categories;
    }
}
