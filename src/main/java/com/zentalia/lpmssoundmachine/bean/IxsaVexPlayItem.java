package com.zentalia.lpmssoundmachine.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * One SoundMachine entry: a genre, play list, mix, schedule or station (itemType 4), or a menu entry.
 * path is the API path of the list it opens.
 */
public class IxsaVexPlayItem extends LPPlayItem {
    private String path;
    private String description;
    private String createTime;
    // Plays by itself rather than opening a list.
    private boolean playItem;
    private boolean favorite;
    // Shows no "more" button.
    private boolean hideMore;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isPlayItem() {
        return playItem;
    }

    public void setPlayItem(boolean playItem) {
        this.playItem = playItem;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHideMore() {
        return hideMore;
    }

    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    /** A copy by a JSON round trip, so changes to it leave this entry alone. */
    public IxsaVexPlayItem clone() {
        return JsonUtils.fromJson(JsonUtils.toJson(this), IxsaVexPlayItem.class);
    }
}
