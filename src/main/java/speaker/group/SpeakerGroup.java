/*
 * Groups a main speaker with zero or more added speakers and derives a count, a title and a
 * display name from them. The count always includes the main speaker, so one added speaker makes a
 * group of 2, and isGroup then holds.
 */
package speaker.group;

import com.galsaza.view.pagesdevcenter.airplay.model.info.SpeakerListResponse;

import java.util.ArrayList;
import java.util.List;

public class SpeakerGroup {

    private SpeakerListResponse.SpeakerInfo mainSpeaker;
    private List<SpeakerListResponse.SpeakerInfo> speakers;

    /**
     * Filled on the first getTitle call and never reset, so speakers added afterwards do not
     * change the title.
     */
    private String cachedTitle = null;

    public SpeakerGroup(SpeakerListResponse.SpeakerInfo mainSpeaker) {
        this.mainSpeaker = mainSpeaker;
        speakers = null;
    }

    private String buildSpeakerNames() {
        if (speakers == null) return "";

        StringBuffer speakerNames = new StringBuffer();
        // Each name is prefixed with " + ", so main A with added B and C gives the display name "A
        // + B + C".
        for (SpeakerListResponse.SpeakerInfo speaker : speakers) {
            speakerNames.append(" + ");
            speakerNames.append(speaker.getName());
        }
        return speakerNames.toString();
    }

    public void addSpeaker(SpeakerListResponse.SpeakerInfo speaker) {
        if (speakers == null) {
            speakers = new ArrayList<>(3);
        }

        speakers.add(speaker);
    }

    public int getSpeakerCount() {
        int count;
        if (speakers == null) {
            count = 0;
        }
        else {
            count = speakers.size();
        }

        return count + 1;
    }

    /**
     * Returns null until the first addSpeaker call, and afterwards the live list itself.
     */
    public List<SpeakerListResponse.SpeakerInfo> getSpeakers() {
        return speakers;
    }

    public SpeakerListResponse.SpeakerInfo getMainSpeaker() {
        return mainSpeaker;
    }

    public String getTitle() {
        if (cachedTitle == null) {
            if (isGroup())
                cachedTitle = String.format("%d Speakers", getSpeakerCount());
            else
                cachedTitle = mainSpeaker.getSubTitle();
        }

        return cachedTitle;
    }

    public String getDisplayName() {
        return mainSpeaker.getName() + buildSpeakerNames();
    }

    public boolean isGroup() {
        return getSpeakerCount() > 1;
    }
}
