package com.galsaza.view.pagesdevcenter.airplay.model.info;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's reply to "audio_cast:get_speaker_list": the speakers it can cast to (AirPlay,
 * DLNA...), each with whether it is selected. HomePods of one stereo pair share a group id.
 */
public class SpeakerListResponse {

    @SerializedName(value = "speaker_list", alternate = {"speakerList", "list"})
    private List<SpeakerInfo> speakerList;

    public List<SpeakerInfo> getSpeakerList() {
        return speakerList == null ? new ArrayList<>() : speakerList;
    }

    public void setSpeakerList(List<SpeakerInfo> speakerList) {
        this.speakerList = speakerList;
    }

    public boolean isNotEmpty() {
        return speakerList != null && !speakerList.isEmpty();
    }

    public static class SpeakerInfo {
        private String id;
        private String name;
        /** The cast type, e.g. "airplay" or "dlna". */
        private String type;
        /** The speaker's model, e.g. "HomePod". */
        private String device;
        @SerializedName(value = "group_id", alternate = {"groupId"})
        private String groupId;
        private int volume;
        @SerializedName(value = "selected", alternate = {"enable", "enabled"})
        private boolean selected;
        /** Set by the app, e.g. "HomePod Stereo" for a stereo pair; not in the reply. */
        private transient String subTitle;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        public String getDevice() {
            return device;
        }

        public String getGroupId() {
            return groupId == null ? "" : groupId;
        }

        public int getVolume() {
            return volume;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }
    }
}
