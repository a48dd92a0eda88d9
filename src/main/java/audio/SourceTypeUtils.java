package audio;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Sorts the source names a speaker reports for its track (DeviceInfoExt.getDlnaTrackSource), a
 * track's sourceType, or the play medium, into the kinds the play views and queues treat alike.
 * Service names are matched by substring, as the play views do ("Deezer2" is Deezer).
 */
public final class SourceTypeUtils {

    /** Queues the app fills itself, which it can send again and whose tracks it can keep. */
    private static final String[] QUEUES = {
            SourceConstants.LOCAL_MEDIA, "USBDiskQueue", "MyFavouriteQueue", "RecentlyQueue",
            "WiimuCustomList", "UPnPServer", "PresetSongs"};
    /** Radio services other than TuneIn: live stations. */
    private static final String[] RADIO_SERVICES = {"RadioNet", "Qingtingfm", "Zentalia Radio", "CustomRadio"};
    /** Catalogue services whose tracks can be skipped, repeated and shuffled. */
    private static final String[] CATALOGUES = {"Tidal", "Deezer", "Veltabex", "Prime", "Plex", "SoundCloud", "IxsaVex"};
    /** Services played as the device's own streams, with full control. */
    private static final String[] BUILT_IN = {"Spotify", "KKBOX"};
    /** Streams that only play and stop. */
    private static final String[] PLAY_ONLY = {"ElmeTec", "AldiLife"};

    private SourceTypeUtils() {
    }

    private static boolean containsAny(String source, String... names) {
        if (TextUtils.isEmpty(source)) return false;
        for (String name : names) {
            if (source.contains(name)) return true;
        }
        return false;
    }

    private static boolean mediumIs(String medium, String name) {
        return medium != null && medium.trim().toUpperCase(Locale.US).equals(name);
    }

    public static boolean isEmptySource(String source) {
        return TextUtils.isEmpty(source) || source.trim().isEmpty() || "unknow".equalsIgnoreCase(source.trim());
    }

    public static boolean isEmptySourceType(String sourceType) {
        return isEmptySource(sourceType);
    }

    /** Music on a phone, served by that phone: "Android..._RemoteLocal". */
    public static boolean isRemote(String sourceType) {
        return sourceType != null && sourceType.endsWith(SourceConstants.LOCAL_MEDIA);
    }

    public static boolean isLocalMusic(String sourceType) {
        return isRemote(sourceType);
    }

    /** Tracks that need this phone's storage (and permission to read it). */
    public static boolean isSpecialSource(String sourceType) {
        return isRemote(sourceType);
    }

    public static boolean isLocalSource(String source) {
        return containsAny(source, SourceConstants.LOCAL_MEDIA);
    }

    public static boolean isLocalMedium(String medium) {
        return medium != null && medium.startsWith("SONGLIST-LOCAL");
    }

    public static boolean isQueueSource(String source) {
        return containsAny(source, QUEUES);
    }

    public static boolean isFavoritesSource(String source) {
        return isQueueSource(source);
    }

    public static boolean hasFavoriteRestrictions(String source) {
        return isQueueSource(source);
    }

    /** Queue tracks whose address outlives this session: not on this phone or a USB disk. */
    public static boolean canAddToFavorites(String source) {
        return isQueueSource(source) && !containsAny(source, SourceConstants.LOCAL_MEDIA, "USBDiskQueue");
    }

    public static boolean isFavoriteDisabled(String source) {
        return isQueueSource(source) && !canAddToFavorites(source);
    }

    public static boolean isRestrictedLocalSource(String source) {
        return isFavoriteDisabled(source);
    }

    public static boolean isLocalSongList(String source) {
        return isFavoriteDisabled(source);
    }

    public static boolean isTuneIn(String source) {
        return containsAny(source, "TuneIn");
    }

    public static boolean isTuneInSource(String source) {
        return isTuneIn(source);
    }

    public static boolean isRadioServiceSource(String source) {
        return containsAny(source, RADIO_SERVICES);
    }

    public static boolean isTuneInRadio(String source) {
        return isRadioServiceSource(source);
    }

    /** Live stations: TuneIn and the other radio services. */
    public static boolean isStationSource(String source) {
        return isTuneIn(source) || isRadioServiceSource(source);
    }

    public static boolean isLimitedControlSource(String source) {
        return isStationSource(source);
    }

    public static boolean isLiveSource(String source) {
        return isStationSource(source);
    }

    public static boolean isLiveTrackSource(String source) {
        return isStationSource(source);
    }

    public static boolean isLiveStream(String source) {
        return isStationSource(source);
    }

    public static boolean restrictsSeek(String source) {
        return isStationSource(source);
    }

    public static boolean keepsSkipIcons(String source) {
        return isStationSource(source);
    }

    public static boolean isRadioSource(String source) {
        return isStationSource(source) || isBralaVioSource(source);
    }

    public static boolean isSeekableRadio(String source) {
        return isBralaVioSource(source);
    }

    public static boolean isDouban(String source) {
        return containsAny(source, "Douban");
    }

    public static boolean isDoubanSource(String source) {
        return isDouban(source);
    }

    public static boolean isJalsaLin(String source) {
        return containsAny(source, "jalsaLin");
    }

    public static boolean isJalsaLinSource(String source) {
        return isJalsaLin(source);
    }

    public static boolean isSupportedSource(String source) {
        return isJalsaLin(source);
    }

    public static boolean isPodcast(String source) {
        return isJalsaLin(source);
    }

    public static boolean isElmeTec(String source) {
        return containsAny(source, "ElmeTec");
    }

    public static boolean isBralaVioSource(String source) {
        return containsAny(source, "bralaVio");
    }

    public static boolean isPrimeSource(String source) {
        return containsAny(source, "Prime");
    }

    public static boolean isPandoraSource(String source) {
        return source != null && source.toUpperCase(Locale.US).contains("PANDORA");
    }

    /** QQ Music by track source, or its QPLAY medium. */
    public static boolean isQQMusic(String source) {
        return containsAny(source, "QQMusic") || mediumIs(source, "QPLAY");
    }

    public static boolean isQQMusicSource(String source) {
        return isQQMusic(source);
    }

    public static boolean isPremiumStreamingSource(String medium) {
        return isQQMusic(medium);
    }

    public static boolean isAliRpc(String medium) {
        return mediumIs(medium, "ALIRPC");
    }

    public static boolean isAliRpcSource(String medium) {
        return isAliRpc(medium);
    }

    public static boolean isPartnerStreamingSource(String medium) {
        return isAliRpc(medium);
    }

    /** The app's queues and the catalogue services: every control works. */
    public static boolean isFullControlSource(String source) {
        return isQueueSource(source) || containsAny(source, CATALOGUES);
    }

    public static boolean isStreamTrackSource(String source) {
        return isFullControlSource(source);
    }

    /** Pandora: tracks are liked by song id, and a station cannot be seeked. */
    public static boolean usesSongIdFavorites(String source) {
        return isPandoraSource(source);
    }

    public static boolean isBuiltInSource(String source) {
        return containsAny(source, BUILT_IN);
    }

    public static boolean isExtendedControlSource(String source) {
        return isBuiltInSource(source);
    }

    public static boolean isRemoteControlSource(String source) {
        return isBuiltInSource(source);
    }

    public static boolean isPlayOnlySource(String source) {
        return containsAny(source, PLAY_ONLY);
    }
}
