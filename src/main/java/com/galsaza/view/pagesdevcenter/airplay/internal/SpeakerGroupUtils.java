/*
 * Helpers for the AirPlay speaker list. They send stereo-group enable and disable commands to the
 * device by group id, recognise HomePods by their device field, and rebuild a speaker list so that
 * HomePods in one group show as a single entry.
 */
package com.galsaza.view.pagesdevcenter.airplay.internal;

import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper;
import com.galsaza.view.pagesdevcenter.airplay.model.info.SpeakerListResponse.SpeakerInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import utils.AppUtils2;

public abstract class SpeakerGroupUtils {
    public static void disableStereoGroup(DeviceItem device, SpeakerInfo speakerInfo, AirplayHelper.ResultCallback callback) {
        // The command string carries the speaker's group id, and AirplayHelper.toCallback adapts
        // the result callback for DeviceSettingAction.sendCommand.
        DeviceSettingAction.sendCommand(device, String.format("audio_cast:speaker_stereo_group_disable:%s", speakerInfo.getGroupId()), AirplayHelper.toCallback(callback));
    }

    public static void enableStereoGroup(DeviceItem device, SpeakerInfo speakerInfo, AirplayHelper.ResultCallback callback) {
        DeviceSettingAction.sendCommand(device, String.format("audio_cast:speaker_stereo_group_enable:%s", speakerInfo.getGroupId()), AirplayHelper.toCallback(callback));
    }

    public static boolean isHomePod(SpeakerInfo speaker) {
        // Returns false for null, and the match is case-sensitive: only a device value of exactly
        // "HomePod" counts.
        return speaker != null && "HomePod".equals(speaker.getDevice());
    }

    private static int nameSortKey(SpeakerInfo speaker) {
        return StringUtils.lengthOrZero(speaker.getName());
    }

    private static boolean isNotHomePod(SpeakerInfo speaker) {
        return !isHomePod(speaker);
    }

    private static void addGroupRepresentative(List<SpeakerInfo> list, List<SpeakerInfo> group) {
        // The first member is the one with the shortest name, because groupingBy keeps the
        // length-sorted order. The other members of the group are left out of the result, and a
        // group of one gets no subtitle.
        SpeakerInfo rep = group.get(0);
        if (ObjectUtils.sizeOf(group) > 1) {
            rep.setSubTitle("HomePod Stereo");
        }
        list.add(rep);
    }

    // HomePods sharing a group id collapse into one entry, appended after all other speakers
    public static List<SpeakerInfo> arrangeSpeakers(List<SpeakerInfo> original) {
        // Null or empty input is returned unchanged. Example: A and B (not HomePods) plus HomePods
        // "Den" (g1), "Den Left" (g1) and "Hall" (g2) give A, B, then "Den" subtitled "HomePod
        // Stereo", then "Hall". The order between groups follows the HashMap and is not fixed, and
        // a HomePod with a null group id makes groupingBy throw.
        if (AppUtils2.isEmpty(original)) return original;
        Map<String, List<SpeakerInfo>> groups = original.stream()
                .filter(SpeakerGroupUtils::isHomePod)
                .sorted(Comparator.comparingInt(SpeakerGroupUtils::nameSortKey))
                .collect(Collectors.groupingBy(SpeakerInfo::getGroupId));
        List<SpeakerInfo> list = new ArrayList<>(groups.keySet().size());
        groups.values().forEach(it -> addGroupRepresentative(list, it));
        List<SpeakerInfo> nonHomePods = original.stream()
                .filter(SpeakerGroupUtils::isNotHomePod)
                .collect(Collectors.toList());
        nonHomePods.addAll(list);
        return nonHomePods;
    }
}
