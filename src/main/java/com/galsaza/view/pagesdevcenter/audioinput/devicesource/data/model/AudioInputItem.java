/*
 * Holds one selectable audio input entry. The plm type, plm value and in/out media types are fixed
 * at construction, while the name, icon, recommended name, info flag and two colors stay mutable.
 * Every setter except setRawInputItem returns the item itself so calls can be chained. The item is
 * Serializable and can also be turned into JSON with Gson.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model;

import com.google.gson.Gson;
import com.zentalia.wiimu.common.utils.ResourceUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCardListItem;

import device.audioinput.AudioInputHelper;

import java.io.Serializable;

public class AudioInputItem implements Serializable {
    private AudioInputSoundCardListItem rawInputItem;
    private final String mInMediaType;
    private final String mOutMediaType;
    private final String mPlmType;
    private final int mPlmValue;
    private int mIcon;
    private String mName;
    private String mRecommendName;
    private boolean showInfo;
    /**
     * Both colors start from the same white resource, so checked and unchecked look alike until a
     * setter changes one of them.
     */
    private int checkColor= ResourceUtils.getColor2(R.color.white);
    private int unCheckColor= ResourceUtils.getColor2(R.color.white);

    public AudioInputItem(String plmType, String name, int icon, int plmValue) {
        // The short form passes empty strings for both media types, so they are never null when
        // built this way.
        this(plmType, name, icon, plmValue, "", "");
    }

    public AudioInputItem(String plmType, String name, int icon, int plmValue, String inMediaType, String outMediaType) {
        mPlmType = plmType;
        mName = name;
        mIcon = icon;
        mPlmValue = plmValue;
        mInMediaType = inMediaType;
        mOutMediaType = outMediaType;
        // Starting empty keeps hasRecommendName false until setRecommendName is given non-blank
        // text.
        mRecommendName = "";
        showInfo = false;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getInMediaType() {
        return mInMediaType;
    }

    public String getName() {
        return mName;
    }

    public String getOutMediaType() {
        return mOutMediaType;
    }

    public String getPlmType() {
        return mPlmType;
    }

    public int getPlmValue() {
        return mPlmValue;
    }

    public AudioInputSoundCardListItem getRawInputItem() {
        return rawInputItem;
    }

    public String getRecommendName() {
        return mRecommendName;
    }

    public int getUnCheckColor() {
        return unCheckColor;
    }

    public boolean hasRecommendName() {
        return !StringUtils.isBlank(mRecommendName);
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public boolean renamable() {
        // Whether the item can be renamed is decided from the plm type, not from the plm value.
        return AudioInputHelper.isValidName(mPlmType);
    }

    public AudioInputItem setCheckColor(int c) {
        // A value of -1 is ignored and the current check color is kept; setUnCheckColor has no
        // such guard.
        if(c!=-1)
        this.checkColor = c;
        return this;
    }

    public AudioInputItem setIcon(int icon) {
        this.mIcon = icon;
        return this;
    }

    public AudioInputItem setName(String name) {
        this.mName = name;
        return this;
    }

    public void setRawInputItem(AudioInputSoundCardListItem rawInputItem) {
        this.rawInputItem = rawInputItem;
    }

    public AudioInputItem setRecommendName(String recommendName) {
        this.mRecommendName = recommendName;
        return this;
    }

    public AudioInputItem setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
        return this;
    }

    public AudioInputItem setUnCheckColor(int unCheckColor) {
        this.unCheckColor = unCheckColor;
        return this;
    }

    public String toJson() {
        // Builds a new Gson on each call; the output includes the instance fields, among them
        // rawInputItem and both colors.
        return new Gson().toJson(this);
    }
}
