package com.zentalia.linkplaytuneinsdk.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * One TuneIn entry (station, show, episode, artist or link) as TuneInResult.convertMusicItem fills
 * it from a browse response item.
 */
public class TuneInPlayItem extends LPPlayItem {
    private String subTitle;
    private String description;
    private TuneInItemBean.ActionsBean actions;
    // Default behaviour of the item: Play, Browse, Profile or a link such as Upsell.
    private String actionName;
    // True for a direct stream whose default action is Play.
    private boolean customUrl;
    private String locationName;
    // "1" when the user follows this item, "0" when not.
    private String following;

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TuneInItemBean.ActionsBean getActions() {
        return actions;
    }

    public void setActions(TuneInItemBean.ActionsBean actions) {
        this.actions = actions;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public boolean isCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(boolean customUrl) {
        this.customUrl = customUrl;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }
}
