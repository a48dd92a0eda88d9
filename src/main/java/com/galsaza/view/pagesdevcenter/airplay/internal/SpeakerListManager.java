/*
 * Keeps one process-wide list of speakers and answers queries on it by type, returning
 * SpeakerGroup rows for display or a joined name string. The list is replaced with setSpeakers or
 * patched by id with updateSpeaker. Each change posts the single registered listener's onDone to
 * the UI thread.
 */
package com.galsaza.view.pagesdevcenter.airplay.internal;

import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper;
import com.galsaza.view.pagesdevcenter.airplay.model.info.SpeakerListResponse.SpeakerInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import utils.AppUtils2;

import speaker.group.SpeakerGroup;

public class SpeakerListManager {
    private List<SpeakerInfo> speakers;
    private AirplayHelper.VoidCallback listener;

    private static boolean matchesType(String type, SpeakerInfo info) {
        // Expects a type already lower-cased by filterByType and matches it as a substring, so
        // "air" matches a type of "AirPlay".
        return info.getType().toLowerCase().contains(type);
    }

    /**
     * The instance is created by class initialization on the first getInstance call.
     */
    abstract static class InstanceHolder {
        private static final SpeakerListManager instance = new SpeakerListManager();
    }

    private SpeakerListManager() {
    }

    public static SpeakerListManager getInstance() {
        return InstanceHolder.instance;
    }

    private void notifyChanged() {
        // Nothing is posted while no listener is set, and the listener is read again when the
        // posted task runs.
        if (listener != null) AppUtils2.runOnUiThread(this::notifyListener);
    }

    private void notifyListener() {
        listener.onDone();
    }

    private List<SpeakerInfo> filterByType(String type) {
        // A missing list or an empty type yields an empty list. buildList, listWithSelectedFirst
        // and getSelectedNames turn that into null, and getSelectedSpeakers into an empty list.
        if (AppUtils2.isEmpty(speakers) || AppUtils2.isEmpty(type))
            return Collections.emptyList();
        type = type.toLowerCase();
        // This copy is needed because the lambda requires an effectively final variable and type
        // has been reassigned.
        String finalType = type;
        return speakers.stream()
                .filter(it -> matchesType(finalType, it))
                .collect(Collectors.toList());
    }

    private ArrayList<SpeakerGroup> buildList(String type) {
        List<SpeakerInfo> filteredSpeakers = filterByType(type);
        // Returns null, not an empty list, when nothing matches. Otherwise it returns one
        // single-speaker group per match, in stored order.
        if (AppUtils2.isEmpty(filteredSpeakers)) return null;
        ArrayList<SpeakerGroup> list = new ArrayList<>(5);
        for (SpeakerInfo speaker : filteredSpeakers) {
            list.add(new SpeakerGroup(speaker));
        }
        return list;
    }

    /**
     * All selected speakers are merged into one group at the front, and each unselected speaker
     * follows on its own. Example: [A selected, B, C selected] gives [group A with C, group B].
     * With none selected, the result matches buildList.
     */
    private ArrayList<SpeakerGroup> listWithSelectedFirst(String type) {
        List<SpeakerInfo> filteredSpeakers = filterByType(type);
        if (AppUtils2.isEmpty(filteredSpeakers)) return null;
        ArrayList<SpeakerGroup> list = new ArrayList<>(5);
        SpeakerGroup group = null;
        for (SpeakerInfo speaker : filteredSpeakers) {
            if (!speaker.isSelected()) continue;
            if (group == null) {
                group = new SpeakerGroup(speaker);
                list.add(group);
            } else {
                group.addSpeaker(speaker);
            }
        }
        for (SpeakerInfo speaker : filteredSpeakers) {
            if (speaker.isSelected()) continue;
            list.add(new SpeakerGroup(speaker));
        }
        return list;
    }

    public ArrayList<SpeakerGroup> getSpeakers(String type, boolean selectedFirst) {
        return selectedFirst ? listWithSelectedFirst(type) : buildList(type);
    }

    public List<SpeakerGroup> getSelectedSpeakers(String type) {
        Collection<SpeakerInfo> selected = filterByType(type);
        if (AppUtils2.isEmpty(selected))
            return Collections.emptyList();
        // Each selected speaker becomes its own group here, unlike in listWithSelectedFirst.
        return selected.stream()
                .filter(SpeakerInfo::isSelected)
                .map(SpeakerGroup::new)
                .collect(Collectors.toList());
    }

    public String getSelectedNames(String type) {
        List<SpeakerInfo> filteredSpeakers = filterByType(type);
        if (AppUtils2.isEmpty(filteredSpeakers)) return null;
        // Selected names are joined with " + ", for example "Den + Hall". If speakers match but
        // none is selected the result is "", and if none match it is null.
        StringBuilder nameBuilder = new StringBuilder();
        boolean firstSelected = true;
        for (SpeakerInfo speaker : filteredSpeakers) {
            if (!speaker.isSelected()) continue;
            if (firstSelected) {
                firstSelected = false;
            } else {
                nameBuilder.append(" + ");
            }
            nameBuilder.append(speaker.getName());
        }
        return nameBuilder.toString();
    }

    public void setSpeakers(List<SpeakerInfo> newSpeakers) {
        // The given list is kept as is, and updateSpeaker later edits it in place, so it must be
        // mutable.
        this.speakers = newSpeakers;
        notifyChanged();
    }

    public void setListener(AirplayHelper.VoidCallback listener) {
        this.listener = listener;
    }

    public void updateSpeaker(SpeakerInfo newInfo) {
        if (newInfo == null) return;
        if (speakers == null) return;
        for (SpeakerInfo info : this.speakers) {
            // Replaces the first speaker with the same id at its old index and stops at once,
            // since the list has just been changed inside the loop. If no id matches, no
            // notification is sent.
            if (newInfo.getId().equals(info.getId())) {
                int index = speakers.indexOf(info);
                speakers.remove(info);
                speakers.add(index, newInfo);
                notifyChanged();
                break;
            }
        }
    }
}
