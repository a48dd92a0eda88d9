/*
 * Builds the cover header data (title, image URLs and subtitle lines) for a browsed container from
 * the container and a list of play items. The constructor fixes the avatar URL once. toCoverInfo
 * takes the title from the container and asks buildSubtitles for at most one subtitle line.
 * buildSubtitles draws on helpers that sum track durations or pick the first genre and year found
 * among the items.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment;

import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.zentalia.wiimu.common.utils.TimeUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.CoverInfo;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import utils.AppUtils2;

final class CoverInfoBuilder {

    private final String avatarUrl;
    private final NasServer server;
    private final ContainerItem container;

    public CoverInfoBuilder(NasServer server, ContainerItem container) {
        this.server = server;
        this.container = container;
        String url = container != null ? container.getAvatarUrl() : null;
        // A null container or a null avatar URL becomes the empty string, so avatarUrl is never
        // null when it goes into the single-element URL list and the background URL.
        this.avatarUrl = url == null ? "" : url;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    private List buildSubtitles(List nasPlayItems) {
        String subTitle = null;
        // A null container maps to -1, which matches no case and yields no subtitle. Type 1 gives
        // a track count with total length: 12 items totalling 2700 seconds become "12 TRACKS ("
        // plus the formatted 2700 seconds plus ")". Type 2 joins genre and year.
        switch (container != null ? container.getItemType() : -1) {
            case 1:
                subTitle = ObjectUtils.sizeOf(nasPlayItems) + " TRACKS (" + durationText(nasPlayItems) + ")";
                break;
            case 2:
                String genreText = genreText(nasPlayItems);
                String yearText = yearText(nasPlayItems);
                // yearText returns null when no item has a positive year, so that case is turned
                // into the empty string here.
                subTitle = StringUtils.joinNonEmpty(" \u00b7 ", genreText, (yearText == null ? "" : yearText));
                break;
        }
        // The returned list holds either one subtitle or none.
        return subTitle != null ? CollectionsKt.listOf(subTitle) : CollectionsKt.emptyList();
    }

    private String durationText(List nasPlayItems) {
        Double duration = null;
        if (nasPlayItems != null) {
            List<NasPlayItem> withDuration = new ArrayList<>();
            Iterator iterator = nasPlayItems.iterator();
            while (iterator.hasNext()) {
                NasPlayItem nasPlayItem = (NasPlayItem) iterator.next();
                // Only positive durations count. If none remain, duration stays null and the
                // duration text is the empty string.
                if (nasPlayItem.getDuration() > 0.0) {
                    withDuration.add(nasPlayItem);
                }
            }
            List<Double> durations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(withDuration, 10));
            Iterator<NasPlayItem> durationIterator = withDuration.iterator();
            while (durationIterator.hasNext()) {
                durations.add(durationIterator.next().getDuration());
            }
            // The positive durations are added into a total.
            if (!durations.isEmpty()) {
                double total = 0.0;
                for (Double d : durations) {
                    total += d;
                }
                duration = total;
            }
        }
        // The summed seconds are truncated toward zero to an int before formatting, so 185.7
        // becomes 185.
        String formattedDuration = duration != null ? TimeUtils.formatDuration((int) duration.doubleValue(), TimeUnit.SECONDS) : null;
        return formattedDuration == null ? "" : formattedDuration;
    }

    private String yearText(List nasPlayItems) {
        if (nasPlayItems == null) {
            return "";
        }
        List<NasPlayItem> withYear = new ArrayList<>();
        Iterator iterator = nasPlayItems.iterator();
        while (iterator.hasNext()) {
            NasPlayItem nasPlayItem = (NasPlayItem) iterator.next();
            if (nasPlayItem.getYear() > 0) {
                withYear.add(nasPlayItem);
            }
        }
        List<String> years = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(withYear, 10));
        Iterator<NasPlayItem> yearIterator = withYear.iterator();
        while (yearIterator.hasNext()) {
            years.add(String.valueOf(yearIterator.next().getYear()));
        }
        // Uses only the year of the first qualifying item in list order. It returns null when no
        // item has a positive year, unlike the empty string returned for a null list.
        return CollectionsKt.firstOrNull(years);
    }

    private String genreText(List nasPlayItems) {
        if (nasPlayItems == null) {
            return "";
        }
        List<NasPlayItem> withGenre = new ArrayList<>();
        Iterator iterator = nasPlayItems.iterator();
        while (iterator.hasNext()) {
            NasPlayItem nasPlayItem = (NasPlayItem) iterator.next();
            if (AppUtils2.isNotEmpty(nasPlayItem.getGenre())) {
                withGenre.add(nasPlayItem);
            }
        }
        List<String> genres = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(withGenre, 10));
        Iterator<NasPlayItem> genreIterator = withGenre.iterator();
        while (genreIterator.hasNext()) {
            genres.add(genreIterator.next().getGenre());
        }
        // Returns the genre of the first item whose genre passes AppUtils2.isNotEmpty. It returns
        // null if no item qualifies and the empty string for a null list.
        return CollectionsKt.firstOrNull(genres);
    }

    public final CoverInfo toCoverInfo(List nasPlayItems, int itemType) {
        // The avatar URL serves as both the only cover image and the background.
        CoverInfo coverInfo = new CoverInfo(container != null ? container.getTitle() : null, CollectionsKt.listOf(avatarUrl), buildSubtitles(nasPlayItems));
        coverInfo.setBackgroundUrl(avatarUrl);
        return coverInfo;
    }
}
