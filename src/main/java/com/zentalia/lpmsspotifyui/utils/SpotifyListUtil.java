/*
 * Static helpers for the browsing screens. They format durations and dates for subtitles, and
 * build the fixed home and library menus from parallel title, path, icon and layout arrays. They
 * also sort and filter LPPlayMusicList instances, using a sort order kept in the service
 * preferences. Sorting and filtering never change the source list; they return a new list with a
 * cloned header, or the source itself, or null when the source is empty. getUriWindow gives the
 * player a bounded slice of URIs around the current item.
 */
package com.zentalia.lpmsspotifyui.utils;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmsspotify.bean.SpotifyHeader;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

import app.resources.DrawableRes;
import res.SpotifyStrings;

import res.ids.SpotifyService;

import api.SpotifyUrls;

import v4.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class SpotifyListUtil {

    /**
     * return formatted playback duration
     * @param duration  seconds duration
     * @return  formatted playback duration string
     */
    public static String formatDuration(long duration){
        // Splits a count of seconds and pads each part to two digits. For example, 3725 gives 1 h,
        // 2 min and 5 s, shown as 01:02:05, and 125 gives 02:05. The hour part is shown only when
        // it is above zero.
        long hour = duration / 3600;
        long rest = duration % 3600;
        long min = rest / 60;
        long sec = rest % 60;
        String formatDuration;
        //format duration string
        if (hour > 0){
            formatDuration = (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min
                    + ":" + (sec < 10 ? "0" : "") + sec;
        }else {
            formatDuration = (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
        }

        return formatDuration;
    }

    public static String formatAlbumInfo(String releaseDate, long duration, boolean upperCase){
        // Here the duration is also in seconds, and rest is whole minutes. For example, 4000 s
        // gives rest 66 and hour 1, which yields "1 hr 6 min".
        long rest = duration / 60;
        long hour = rest / 60;
        String formatDuration = (hour > 0 ? hour + " hr " : "") + (rest % 60 ) + " min";
        //format date
        try {
            String inFormat = "yyyy-MM-dd";
            SimpleDateFormat inFormatter = new SimpleDateFormat(inFormat, Locale.getDefault());
            Date inDate = inFormatter.parse(releaseDate);
            String outFormat1 = upperCase ? "%ty" : "%tY";
            // Builds the month abbreviation, day without padding, and year, then a middle dot,
            // then the duration text. If parsing fails, the exception is printed and the duration
            // text is returned alone.
            formatDuration = String.format("%tb", inDate) + " " + String.format("%te", inDate)
                    + " " + String.format(outFormat1, inDate) + " " + '\u00b7' + " " + formatDuration;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The uppercase variant also switches to a two-digit year, and it uppercases the date and
        // the duration text together.
        if (upperCase){
            formatDuration = formatDuration.toUpperCase();
        }

        return formatDuration;
    }

    /**
     * addedAt is parsed as local date and time without zone or fraction. On any parse failure only
     * the duration string is returned.
     */
    public static String formatAddedAt(String addedAt, String duration){
        //format date
        String dateResult;
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat inFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        try {
            Date addedDate = inFormatter.parse(addedAt);
            Date today = new Date();
            // Today and yesterday are only detected when the year and month match the current
            // date. "Yesterday" means the day-of-month is exactly one less.
            if (addedDate.getYear() == today.getYear() && addedDate.getMonth() == today.getMonth()){

                if (addedDate.getDate() == today.getDate()){
                    dateResult = "Added at today";
                }else if (addedDate.getDate() + 1 == today.getDate()){
                    dateResult = "Added at yesterday";
                }else {
                    String outFormat2 = "%tb";
                    String outFormat3 = "%te";
                    String outFormat1 = "%tY";
                    dateResult = "Added at " + String.format(outFormat2, addedDate) + " " + String.format(outFormat3, addedDate) + ","
                            + " " + String.format(outFormat1, addedDate);
                }

            }else {
                String outFormat2 = "%tb";
                String outFormat3 = "%te";
                String outFormat1 = "%tY";
                dateResult = "Added at " + String.format(outFormat2, addedDate) + " " + String.format(outFormat3, addedDate) + ","
                        + " " + String.format(outFormat1, addedDate);
            }
            // Every parsed branch ends with a middle dot and the given duration.
            dateResult += " " + '\u00b7' + " " + duration;
        } catch (Exception e) {
            e.printStackTrace();
            dateResult = duration;
        }
        return dateResult;
    }

    /**
     * Returns a single section whose entries come from four parallel arrays. The arrays must be
     * the same length and in the same order as the titles.
     */
    public static List<LPPlayMusicList> buildHomeList(){
        List<LPPlayMusicList> playItemList = new ArrayList<>();

        LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
        lpPlayMusicList.setAccount(SpotifyService.INSTANCE.getAccount());

        LPPlayHeader header = new SpotifyHeader();
        header.setMediaSource("ZentaliaSpotify");
        lpPlayMusicList.setHeader(header);

        List<LPPlayItem> playItems = new ArrayList<>();

        String[] titles = getHomeTitles();

        String[] paths = getHomePaths();

        String[] itemLayoutTypes = getHomeLayoutTypes();

        int[] icons = getHomeIcons();
        for (int i = 0; i < titles.length; i++) {
            SpotifyPlayItem spotifyPlayItem = new SpotifyPlayItem();
            spotifyPlayItem.setPath(paths[i]);
            spotifyPlayItem.setTrackName(titles[i]);
            spotifyPlayItem.setIcon(icons[i]);
            spotifyPlayItem.setItemLayoutType(itemLayoutTypes[i]);
            // Special entries are marked by position. Index 0 is recently played, and the last
            // three are browse-all, your library and account. With six titles these are indexes 3,
            // 4 and 5.
            spotifyPlayItem.setRecentlyPlayed(i == 0);
            spotifyPlayItem.setAccount(i == (titles.length - 1));
            spotifyPlayItem.setYourLibrary(i == (titles.length - 2));
            spotifyPlayItem.setBrowseAll(i == (titles.length - 3));
            playItems.add(spotifyPlayItem);
        }

        lpPlayMusicList.setList(playItems);
        playItemList.add(lpPlayMusicList);

        return playItemList;
    }

    private static int[] getHomeIcons() {
        return new int[]{DrawableRes.iconRecentlyPlayed,
                DrawableRes.iconPlaylists,
                DrawableRes.iconAlbums,
                DrawableRes.iconCategories,
                DrawableRes.iconYourLibrary,
                DrawableRes.iconAccount};
    }

    private static String[] getHomeLayoutTypes() {
        return new String[]{"Home List",
                "Home List",
                "Home List",
                "Home List",
                "Home List",
                "Home List"};
    }

    private static String[] getHomeTitles() {
        return new String[]{AppContext.getString(SpotifyStrings.recentlyPlayed), AppContext.getString(SpotifyStrings.featuredPlaylists),
                AppContext.getString(SpotifyStrings.newReleases), AppContext.getString(SpotifyStrings.categories),
                AppContext.getString(SpotifyStrings.yourLibrary), AppContext.getString(SpotifyStrings.account)};
    }

    /**
     * The last two entries have no path, so those entries are told apart only by their library and
     * account flags.
     */
    private static String[] getHomePaths() {
        return new String[]{SpotifyUrls.buildUrl("me/player/recently-played?"),
                SpotifyUrls.buildUrl("browse/featured-playlists?"),
                SpotifyUrls.buildUrl("browse/new-releases?"),
                SpotifyUrls.buildUrl("browse/categories?"),
                "", ""};
    }

    /**
     * Compares without regard to case, and null or empty values sort before any text.
     */
    private static int compareIgnoreCase(String left, String right) {
        if (TextUtils.isEmpty(left)){
            return TextUtils.isEmpty(right) ? 0 : -1;
        }else if (TextUtils.isEmpty(right)){
            return 1;
        }
        return left.toLowerCase().compareTo(right.toLowerCase());
    }

    /**
     * A negative stored value falls back to a default that depends on the key: 7 for show
     * episodes, 0 for followed artists, and 1 for anything else.
     */
    public static int getSortOrder(String key){
        int sortOrder = SortPrefs.getInt(SpotifyService.INSTANCE.getPreferences(), key);
        if (sortOrder < 0){
            if ("spotify_show_episodes_order".equalsIgnoreCase(key)){
                sortOrder = 7;
            }else if ("spotify_my_music_artists_order".equalsIgnoreCase(key)){
                sortOrder = 0;
            }else {
                sortOrder = 1;
            }
        }
        return sortOrder;
    }

    public static void saveSortOrder(String sortType, int order) {
        SortPrefs.putInt(SpotifyService.INSTANCE.getPreferences(), sortType, order);
    }

    /**
     * Returns null for a null or empty source, and the source itself when sortType is empty or the
     * order is 0, 1 or 7. Otherwise it returns a new list with a cloned header. The header and
     * every item must be Spotify types, because they are cast without a check.
     */
    public static LPPlayMusicList sortList(String sortType, LPPlayMusicList sourceMusicList){
        if (sourceMusicList == null || sourceMusicList.getList() == null || sourceMusicList.getList().isEmpty()){
            return null;
        }
        if (TextUtils.isEmpty(sortType)){
            return sourceMusicList;
        }
        int sortOrder = getSortOrder(sortType);
        LPPlayMusicList musicList = new LPPlayMusicList();
        if (sourceMusicList.getHeader() != null) {
            SpotifyHeader header = (SpotifyHeader) sourceMusicList.getHeader();
            musicList.setHeader(header.cloneHeader());
        }
        musicList.setAccount(SpotifyService.INSTANCE.getAccount());
        // Items are copied into a new list, so sorting or reversing never reorders the source
        // list.
        List<SpotifyPlayItem> playItems = new ArrayList<>();
        for (LPPlayItem item : sourceMusicList.getList()) {
            playItems.add((SpotifyPlayItem) item);
        }
        Comparator<SpotifyPlayItem> comparator = null;
        switch (sortOrder){
            case 0:
                return sourceMusicList;
            case 1:
                return sourceMusicList;
            case 2:
                //Track name
                comparator = new Comparator<SpotifyPlayItem>() {
                    public int compareTrackNames(SpotifyPlayItem item1, SpotifyPlayItem item2) {
                        return compareIgnoreCase(item1.getTrackName(), item2.getTrackName());
                    }

                    @Override
                    public int compare(SpotifyPlayItem o1, SpotifyPlayItem o2) {
                        return compareTrackNames(o1, o2);
                    }
                };
                break;
            // Orders 2 and 3 both sort by track name, and orders 4 and 6 both sort by subtitle.
            // All of them sort ascending through compareIgnoreCase.
            case 3:
                //Track name
                comparator = new Comparator<SpotifyPlayItem>() {
                    public int compareTrackNames(SpotifyPlayItem item1, SpotifyPlayItem item2) {
                        return compareIgnoreCase(item1.getTrackName(), item2.getTrackName());
                    }

                    @Override
                    public int compare(SpotifyPlayItem o1, SpotifyPlayItem o2) {
                        return compareTrackNames(o1, o2);
                    }
                };
                break;
            case 4:
                //Subtitle
                comparator = new Comparator<SpotifyPlayItem>() {
                    public int compareSubtitles(SpotifyPlayItem item1, SpotifyPlayItem item2) {
                        return compareIgnoreCase(item1.getSubTitle(), item2.getSubTitle());
                    }

                    @Override
                    public int compare(SpotifyPlayItem o1, SpotifyPlayItem o2) {
                        return compareSubtitles(o1, o2);
                    }
                };
                break;
            case 5:
                //Album
                comparator = new Comparator<SpotifyPlayItem>() {
                    public int compareAlbumNames(SpotifyPlayItem item1, SpotifyPlayItem item2) {
                        return compareIgnoreCase(item1.getAlbumName(), item2.getAlbumName());
                    }

                    @Override
                    public int compare(SpotifyPlayItem o1, SpotifyPlayItem o2) {
                        return compareAlbumNames(o1, o2);
                    }
                };
                break;
            case 6:
                //Subtitle
                comparator = new Comparator<SpotifyPlayItem>() {
                    public int compareSubtitles(SpotifyPlayItem item1, SpotifyPlayItem item2) {
                        return compareIgnoreCase(item1.getSubTitle(), item2.getSubTitle());
                    }

                    @Override
                    public int compare(SpotifyPlayItem o1, SpotifyPlayItem o2) {
                        return compareSubtitles(o1, o2);
                    }
                };
                break;
            case 7:
                return sourceMusicList;
            // Reverses the copied list and leaves comparator null, so the sort step below is
            // skipped.
            case 8:
                //Reverse order
                Collections.reverse(playItems);
                break;
        }
        if (comparator != null){
            // An exception thrown during sorting is printed, and the list is returned in whatever
            // order it was left in.
            try {
                Collections.sort(playItems, comparator);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        musicList.setList(new ArrayList<LPPlayItem>(playItems));
        return musicList;
    }

    /**
     * Keeps items whose track name contains the filter text, ignoring case. An empty filter gives
     * an empty list, not the source list. The source must be non-empty, or null is returned.
     */
    public static LPPlayMusicList filterByName(String fileterName, LPPlayMusicList sourceMusicList) {
        if (sourceMusicList == null || sourceMusicList.getList() == null || sourceMusicList.getList().isEmpty()){
            return null;
        }
        LPPlayMusicList musicList = new LPPlayMusicList();
        if (sourceMusicList.getHeader() != null) {
            SpotifyHeader header = (SpotifyHeader) sourceMusicList.getHeader();
            musicList.setHeader(header.cloneHeader());
        }
        musicList.setAccount(SpotifyService.INSTANCE.getAccount());
        List<LPPlayItem> playItems = new ArrayList<>();
        for (LPPlayItem item : sourceMusicList.getList()) {
            if (!TextUtils.isEmpty(fileterName) && item != null && !TextUtils.isEmpty(item.getTrackName()) &&
                    item.getTrackName().toLowerCase().contains(fileterName.toLowerCase())) {
                playItems.add((SpotifyPlayItem) item);
            }
        }
        musicList.setList(playItems);

        return musicList;
    }

    /**
     * Returns the URIs of items from up to 100 places before the playing index to 99 places after
     * it, clamped to the list bounds. Items that are not SpotifyPlayItem are skipped.
     */
    public static List getUriWindow(LPPlayMusicList playMusicList, int playingIndex){
        if (playMusicList == null || playMusicList.getList() == null || playMusicList.getList().isEmpty()
                || playingIndex < 0){
            return null;
        }

        int uriWindow = 100;
        int fromIndex = playingIndex - uriWindow;
        int toIndex = playingIndex + uriWindow;
        if (fromIndex < 0){
            fromIndex = 0;
        }
        // For example, playingIndex 250 in a list of 300 gives the range from 150 to 300, which is
        // 150 URIs. An index past size plus 100 gives an empty range and null.
        if (toIndex > playMusicList.getList().size()){
            toIndex = playMusicList.getList().size();
        }
        if (fromIndex >= toIndex){
            return null;
        }
        List<String> uriList = new ArrayList<>();
        List<LPPlayItem> subList = playMusicList.getList().subList(fromIndex, toIndex);
        for (LPPlayItem item : subList) {
            if (item instanceof SpotifyPlayItem){
                uriList.add(((SpotifyPlayItem) item).getUri());
            }
        }

        return uriList;
    }

    /**
     * The header is cloned without a null check, so the source must carry a SpotifyHeader and a
     * non-null list. Null items are skipped, and only entries flagged as the user's own playlists
     * are kept.
     */
    public static LPPlayMusicList filterMyPlaylists(LPPlayMusicList sourceMusicList) {
        if (sourceMusicList == null){
            return null;
        }

        LPPlayMusicList musicList = new LPPlayMusicList();
        musicList.setAccount(SpotifyService.INSTANCE.getAccount());
        musicList.setHeader(((SpotifyHeader)sourceMusicList.getHeader()).cloneHeader());

        List<LPPlayItem> filteredList = new ArrayList<>();
        List<LPPlayItem> list = sourceMusicList.getList();
        for (LPPlayItem item: list) {
            if (item == null){
                continue;
            }
            SpotifyPlayItem playItem = (SpotifyPlayItem) item;
            if (playItem.isMyPlaylist()){
                filteredList.add(playItem);
            }
        }

        musicList.setList(filteredList);

        return musicList;
    }

    /**
     * Builds the library screen as two sections, playlists, artists and albums first, then
     * episodes and shows.
     */
    public static List<LPPlayMusicList> buildLibraryList(){
        List<LPPlayMusicList> playItemList = new ArrayList<>();
        playItemList.add(buildLibraryPlaylists());
        playItemList.add(buildEpisodeList());
        return playItemList;
    }

    private static LPPlayMusicList buildEpisodeList(){

        LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
        lpPlayMusicList.setAccount(SpotifyService.INSTANCE.getAccount());

        SpotifyHeader header = new SpotifyHeader();
        header.setMediaSource("ZentaliaSpotify");
        header.setHeadLessTitle(AppContext.getString(SpotifyStrings.episodesTitle));
        lpPlayMusicList.setHeader(header);

        List<LPPlayItem> playItems = new ArrayList<>();
        String[] titles = getEpisodeTitles();
        String[] paths = getEpisodePaths();
        String[] itemLayoutTypes = getEpisodeLayoutTypes();
        int[] icons = getEpisodeIcons();

        for (int i = 0; i < titles.length; i++) {
            SpotifyPlayItem spotifyPlayItem = new SpotifyPlayItem();
            spotifyPlayItem.setPath(paths[i]);
            spotifyPlayItem.setTrackName(titles[i]);
            spotifyPlayItem.setIcon(icons[i]);
            spotifyPlayItem.setItemLayoutType(itemLayoutTypes[i]);
            // Only the first entry, saved episodes, gets the library-episode flag.
            spotifyPlayItem.setYourLibraryEpisode(i == 0);
            playItems.add(spotifyPlayItem);
        }

        lpPlayMusicList.setList(playItems);
        return lpPlayMusicList;
    }

    private static int[] getEpisodeIcons() {
        return new int[]{DrawableRes.iconEpisodes,
                DrawableRes.iconShows,
                };
    }

    private static String[] getEpisodeLayoutTypes() {
        return new String[]{"Home List",
                "Home List"};
    }

    private static String[] getEpisodeTitles() {
        return new String[]{AppContext.getString(SpotifyStrings.episodes), AppContext.getString(SpotifyStrings.shows)};
    }

    private static String[] getEpisodePaths() {
        return new String[]{SpotifyUrls.buildUrl("me/episodes?"),
                SpotifyUrls.buildUrl("me/shows?")};
    }

    private static LPPlayMusicList buildLibraryPlaylists() {

        LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
        lpPlayMusicList.setAccount(SpotifyService.INSTANCE.getAccount());

        SpotifyHeader header = new SpotifyHeader();
        header.setMediaSource("ZentaliaSpotify");
        header.setHeadLessTitle(AppContext.getString(SpotifyStrings.libraryTitle));
        lpPlayMusicList.setHeader(header);

        List<LPPlayItem> playItems = new ArrayList<>();
        String[] titles = getLibraryTitles();
        String[] paths = getLibraryPaths();
        String[] itemLayoutTypes = getLibraryLayoutTypes();
        int[] icons = getLibraryIcons();

        for (int i = 0; i < titles.length; i++) {
            SpotifyPlayItem spotifyPlayItem = new SpotifyPlayItem();
            // The first entry, saved playlists, gets its own flag, and every entry in this section
            // is marked for library search.
            if (i == 0){
                spotifyPlayItem.setYourLibraryPlaylists(true);
            }
            spotifyPlayItem.setPath(paths[i]);
            spotifyPlayItem.setTrackName(titles[i]);
            spotifyPlayItem.setIcon(icons[i]);
            spotifyPlayItem.setItemLayoutType(itemLayoutTypes[i]);
            spotifyPlayItem.setLibrarySearch(true);
            playItems.add(spotifyPlayItem);
        }

        lpPlayMusicList.setList(playItems);
        return lpPlayMusicList;
    }

    private static int[] getLibraryIcons() {
        return new int[]{DrawableRes.iconPlaylists,
                DrawableRes.iconArtists,
                DrawableRes.iconAlbums};
    }

    private static String[] getLibraryLayoutTypes() {
        return new String[]{"Home List",
                "Home List",
                "Home List"};
    }

    private static String[] getLibraryTitles() {
        return new String[]{AppContext.getString(SpotifyStrings.playlists), AppContext.getString(SpotifyStrings.artists),
                AppContext.getString(SpotifyStrings.albums)};
    }

    private static String[] getLibraryPaths() {
        return new String[]{SpotifyUrls.buildUrl("me/playlists?"),
                SpotifyUrls.buildUrl("me/following?type=artist&"),
                SpotifyUrls.buildUrl("me/albums?")};
    }
}
