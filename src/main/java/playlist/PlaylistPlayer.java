/*
 * Every public builder here ends in build(source, items, index), which returns one XML string and
 * keeps no state between calls. The source comes from the caller, from fromAlarm (an
 * AlarmSourceInfo), from fromHeader (an LPPlayHeader) or is assembled inline. The items come from
 * the caller, from source.albumInfos, or are null when the speaker fetches the tracks. build
 * passes each item through toAlbum, which keeps AlbumInfo as is, converts LPPlayItem and headed
 * LPPlayMusicList, and drops anything else. It then writes ListInfo from the source and one TrackN
 * element per kept item.
 */
package playlist;

import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import com.zentalia.linkplayradio.bean.ZentaliaRadioPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

import audio.PlayUriEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queue contexts in the speaker's PlayList form: ListName, ListInfo (the source: SourceName,
 * SearchUrl, PicUrl, TrackNumber, Quality, the start index LastPlayIndex ...) and Tracks (URL and
 * DIDL metadata of each track). A service that fills the queue itself gets the search url and no
 * tracks. An index of -1 or less leaves the start index out; the caller then passes it with the
 * play command. Track lists may hold AlbumInfo, LPPlayItem or LPPlayMusicList (one whole list as
 * one entry).
 */
public final class PlaylistPlayer {

    /**
     * Only static builders; no instance is ever made.
     */
    private PlaylistPlayer() {
    }

    // ---- tracks given by the caller ----

    public static String buildQueueContext(SourceItemBase source, List albums) {
        // An index of -1 writes no LastPlayIndex, and TrackNumber becomes the count of items
        // toAlbum kept, falling back to source.TrackNumber only when it kept none.
        return build(source, albums, -1);
    }

    public static String buildQueueContext(AlarmSourceInfo info, List albums) {
        // fromAlarm with radio false writes no Radio tag; SourceName is info.sourceName, or
        // info.sourceType when that is null or empty.
        return build(fromAlarm(info, false), albums, -1);
    }

    // ---- an alarm's or preset's source (AlarmSourceInfo) as a queue of its own ----

    public static String buildDefaultQueue(AlarmSourceInfo info, List musics) {
        // This builder and the six after it that also pass false give identical output for
        // identical arguments; the service in the method name plays no part, and SourceName comes
        // from info alone.
        return build(fromAlarm(info, false), musics, -1);
    }

    public static String buildFavouriteQueue(AlarmSourceInfo info, List musics) {
        return build(fromAlarm(info, false), musics, -1);
    }

    public static String buildTidalQueue(AlarmSourceInfo info, List musics) {
        return build(fromAlarm(info, false), musics, -1);
    }

    public static String buildTrackListQueue(AlarmSourceInfo info, List musics) {
        return build(fromAlarm(info, false), musics, -1);
    }

    public static String buildRhapsodyQueue(AlarmSourceInfo info, List musics) {
        return build(fromAlarm(info, false), musics, -1);
    }

    public static String buildUsbQueue(AlarmSourceInfo info, List musics) {
        return build(fromAlarm(info, false), musics, -1);
    }

    public static String buildVeltabexQueue(AlarmSourceInfo info, List musics) {
        return build(fromAlarm(info, false), musics, -1);
    }

    public static String buildRadioQueue(AlarmSourceInfo info, List musics) {
        // The only alarm builder with tracks that passes radio true, so the context gains
        // <Radio>1</Radio>.
        return build(fromAlarm(info, true), musics, -1);
    }

    /** The services below fill the queue from the source's search url themselves. */
    public static String buildTuneInQueue(AlarmSourceInfo info) {
        // No items means no Tracks element; TuneIn, Zentalia Radio, Pandora and JalsaLin pass
        // radio true, while ElmeTec and Deezer below pass false.
        return build(fromAlarm(info, true), null, -1);
    }

    public static String buildZentaliaRadioQueue(AlarmSourceInfo info) {
        return build(fromAlarm(info, true), null, -1);
    }

    public static String buildPandoraQueue(AlarmSourceInfo info) {
        return build(fromAlarm(info, true), null, -1);
    }

    public static String buildElmeTecQueue(AlarmSourceInfo info) {
        return build(fromAlarm(info, false), null, -1);
    }

    public static String buildDeezerQueue(AlarmSourceInfo info) {
        return build(fromAlarm(info, false), null, -1);
    }

    public static String buildJalsaLinQueue(AlarmSourceInfo info) {
        return build(fromAlarm(info, true), null, -1);
    }

    public static String buildRhapsodyContext(SourceItemBase source, List albums) {
        return build(source, albums, -1);
    }

    public static String buildDeezerContext(SourceItemBase source, List albums) {
        return build(source, albums, -1);
    }

    public static String buildDeviceContext(SourceItemBase source, List albums) {
        return build(source, albums, -1);
    }

    public static String buildUrl(SourceItemBase source, List albums) {
        return build(source, albums, -1);
    }

    public static String buildQueueUrl(SourceItemBase source, List albums) {
        return build(source, albums, -1);
    }

    public static String buildPlayList(SourceItemBase source, List items) {
        return build(source, items, -1);
    }

    public static String buildVeltabexContext(SourceItemBase source, AlbumInfo album) {
        // A null album still yields a list of one, but toAlbum returns null for it, so the context
        // then has no Tracks at all.
        return build(source, Collections.singletonList(album), -1);
    }

    public static String buildDefaultContext(SourceItemBase source, AlbumInfo album) {
        return build(source, Collections.singletonList(album), -1);
    }

    public static String buildTidalContext(SourceItemBase source, List albums, int index) {
        // Only an index above 0 is written; 0 is left out just like -1, so a caller passing a
        // zero-based first position gets no LastPlayIndex.
        return build(source, albums, index);
    }

    public static String buildRadioNetContext(SourceItemBase source, List albums, int index) {
        return build(source, albums, index);
    }

    public static String buildIHeartContext(SourceItemBase source, List albums, int index) {
        return build(source, albums, index);
    }

    public static String buildModelContext(SourceItemBase source, List albums, int index) {
        return build(source, albums, index);
    }

    public static String buildQueueWithItems(SourceItemBase source, List items, int index) {
        return build(source, items, index);
    }

    /** A queue whose tracks the speaker fetches itself; initialData, when given, is its first page. */
    public static String buildPrimeContext(SourceItemBase source, List initialData, int initialIndex, int sendFirstTrack) {
        // Example: sendFirstTrack 1 and initialIndex 4 give LastPlayIndex 5; sendFirstTrack 0
        // gives 0, which is omitted; sendFirstTrack 2 with initialIndex -1 passes 2 through
        // unchanged.
        int index = sendFirstTrack > 0 && initialIndex >= 0 ? initialIndex + 1 : sendFirstTrack;
        return build(source, initialData, index);
    }

    /** Favourites and the like: each list is one entry, played from its search url. */
    public static String buildListContext(List lists, String name, int index) {
        // Only Name is set, so SourceName, SearchUrl and PicUrl keep SourceItemBase's initial
        // values; entries whose header has no media source take that SourceName as their track
        // Source.
        SourceItemBase source = new SourceItemBase();
        source.Name = name;
        return build(source, lists, index);
    }

    public static String buildSpotifyContext(LPPlayMusicList playList) {
        // playList must not be null; a null header leaves only SourceName "Spotify", with an empty
        // ListName and SearchUrl.
        SourceItemBase source = fromHeader(playList.getHeader(), "Spotify");
        return build(source, playList.getList(), -1);
    }

    /** A music list of any service: its tracks under its header, from the account's source. */
    public static String buildMusicListContext(LPPlayMusicList playList, int index) {
        // The account's source wins over the header's media source; when both are missing,
        // SourceName is written as an empty element.
        String sourceName = playList.getAccount() != null ? playList.getAccount().getSource()
                : playList.getHeader() != null ? playList.getHeader().getMediaSource() : null;
        SourceItemBase source = fromHeader(playList.getHeader(), sourceName);
        // RequestQuality and UserID go through optional, so they appear only when non-empty.
        if (playList.getHeader() != null) source.requestQuality = playList.getHeader().getRequestQuality();
        if (playList.getAccount() != null) source.userID = playList.getAccount().getUserId();
        return build(source, playList.getList(), index);
    }

    // ---- tracks the source item carries (albumInfos), or none ----

    public static String buildQueueContext(SourceItemBase source) {
        // The tracks are the ones the source already carries; a null albumInfos gives a context
        // without Tracks.
        return build(source, source.albumInfos, -1);
    }

    public static String buildQueue(SourceItemBase source, int index) {
        return build(source, source.albumInfos, index);
    }

    public static String buildSourceItemContext(SourceItemBase source, int index) {
        return build(source, source.albumInfos, index);
    }

    public static String buildSourceFirstContext(SourceItemBase source, int index) {
        return build(source, source.albumInfos, index);
    }

    public static String buildSourceAtContext(SourceItemBase source, int index) {
        return build(source, source.albumInfos, index);
    }

    public static String buildSourceIndexContext(SourceItemBase source, int index) {
        return build(source, source.albumInfos, index);
    }

    /** forAlarm: the context is kept for an alarm rather than played now; it is the same context. */
    public static String buildVeltabexContextAt(SourceItemBase source, boolean forAlarm, int index) {
        return build(source, source.albumInfos, index);
    }

    public static String buildVeltabexQueue(SourceItemBase source, boolean forAlarm, int index) {
        return build(source, source.albumInfos, index);
    }

    public static String buildDeezerQueue(SourceItemBase source, int index) {
        return build(source, source.albumInfos, index);
    }

    /** Played from the first track. */
    public static String buildSourceContext(SourceItemBase source) {
        // Writes LastPlayIndex 1 explicitly, unlike the -1 builders, which omit it.
        return build(source, source.albumInfos, 1);
    }

    /** Played from where the source was left (its LastPlayIndex). */
    public static String buildSourceContextAlt(SourceItemBase source) {
        // lastPlayIndex falls back to 1 when the stored value is missing or not a number.
        return build(source, source.albumInfos, lastPlayIndex(source));
    }

    public static String buildSourceDefaultContext(SourceItemBase source) {
        return build(source, source.albumInfos, lastPlayIndex(source));
    }

    public static String buildElmeTecQueue(SourceItemBase source) {
        return build(source, source.albumInfos, -1);
    }

    public static String buildPrimeQueue(SourceItemBase source) {
        return build(source, source.albumInfos, -1);
    }

    public static String buildIxsaVexQueue(SourceItemBase source) {
        return build(source, source.albumInfos, -1);
    }

    public static String buildDeezer2Queue(SourceItemBase source) {
        return build(source, source.albumInfos, -1);
    }

    public static String buildKkboxQueue(SourceItemBase source) {
        return build(source, source.albumInfos, -1);
    }

    public static String buildSoundCloudQueue(SourceItemBase source) {
        return build(source, source.albumInfos, -1);
    }

    public static String buildDeezerHeaderContext(LPPlayHeader header, String userID, int index) {
        // No tracks are sent; UserID is written only when userID is non-empty.
        SourceItemBase source = fromHeader(header, "Deezer2");
        source.userID = userID;
        return build(source, null, index);
    }

    public static String buildTidalHeaderContext(LPPlayHeader header, int index) {
        return build(fromHeader(header, "Tidal"), null, index);
    }

    /** A station the speaker plays from its search url. */
    public static String buildRadioQueue(ZentaliaRadioPlayItem radio, String name) {
        // A bare source built from the station: its search url and the Radio flag; ListName is the
        // given name.
        SourceItemBase source = new SourceItemBase();
        source.Name = name;
        source.Source = "Zentalia Radio";
        source.SearchUrl = radio.getSearchUrl();
        source.isRadio = true;
        return build(source, null, -1);
    }

    public static String buildZentaliaRadioQueue(ZentaliaRadioPlayItem radio, boolean forAlarm) {
        // ListName is the station's track name.
        return buildRadioQueue(radio, radio.getTrackName());
    }

    // ---- play urls as a preset stores them (inside the preset's XML) ----

    public static final class UrlHelper {
        private UrlHelper() {
        }

        public static String convertUrl(String url) {
            // All three url helpers return exactly what escape would give for a non-null text,
            // since each delegates to PlayUriEncoder.encode.
            return PlayUriEncoder.encode(url);
        }

        public static String buildUrl(String url) {
            return PlayUriEncoder.encode(url);
        }
    }

    public static final class PlaylistUrls {
        private PlaylistUrls() {
        }

        public static String toUrl(String url) {
            return PlayUriEncoder.encode(url);
        }
    }

    // ---- the context ----

    private static String build(SourceItemBase source, List items, int index) {
        // Converted first so that TrackNumber below can use the count of kept items.
        List<AlbumInfo> tracks = new ArrayList<>();
        if (items != null) {
            for (Object o : items) {
                // toAlbum also stamps the list's Source onto converted items that lack a media
                // source.
                AlbumInfo info = toAlbum(o, source.Source);
                if (info != null) tracks.add(info);
            }
        }
        // Element order: ListName, then ListInfo, then Tracks when there are any, all under
        // PlayList.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><PlayList>");
        tag(sb, "ListName", source.Name);
        sb.append("<ListInfo>");
        tag(sb, "SourceName", source.Source);
        tag(sb, "SearchUrl", source.SearchUrl);
        tag(sb, "PicUrl", source.PicUrl);
        // Example: three kept items give "3" even when source.TrackNumber says 50; with none kept,
        // source.TrackNumber is written as given.
        tag(sb, "TrackNumber", tracks.isEmpty() ? source.TrackNumber : String.valueOf(tracks.size()));
        tag(sb, "Quality", source.Quality);
        // UpdateTime is always the fixed value 0.
        tag(sb, "UpdateTime", "0");
        // LastPlayIndex 1 is the first track; anything below 1 is left to the play command.
        if (index > 0) tag(sb, "LastPlayIndex", String.valueOf(index));
        if (source.isRadio) tag(sb, "Radio", "1");
        if (source.bCustomList) tag(sb, "CustomList", "1");
        // optional drops null or empty values entirely, whereas tag writes an empty element for
        // them.
        optional(sb, "SrcParent", source.SrcParent);
        optional(sb, "OriginSource", source.OriginSource);
        optional(sb, "RequestQuality", source.requestQuality);
        optional(sb, "UserID", source.userID);
        // Paging is written only when the source has pages; fromAlarm maps info.page and
        // info.pageCount here.
        if (source.TotalPages > 0) {
            tag(sb, "CurrentPage", String.valueOf(source.CurrentPage));
            tag(sb, "TotalPages", String.valueOf(source.TotalPages));
        }
        sb.append("</ListInfo>");
        if (!tracks.isEmpty()) {
            sb.append("<Tracks>");
            for (int i = 0; i < tracks.size(); i++) {
                AlbumInfo info = tracks.get(i);
                // Track elements are numbered from 1: Track1, Track2 and so on, in list order.
                String track = "Track" + (i + 1);
                sb.append('<').append(track).append('>');
                tag(sb, "URL", info.playUri);
                // The metadata from convert2Xml is appended directly, not passed through escape
                // like the other values.
                sb.append("<Metadata>").append(XmlAlbumInfo.convert2Xml(info, true)).append("</Metadata>");
                tag(sb, "Id", info.id);
                // Matters for AlbumInfo items passed as is, since toAlbum does not fill their
                // sourceType; an empty one takes the list's Source.
                tag(sb, "Source", info.sourceType == null || info.sourceType.isEmpty() ? source.Source : info.sourceType);
                sb.append("</").append(track).append('>');
            }
            sb.append("</Tracks>");
        }
        return sb.append("</PlayList>").toString();
    }

    private static AlbumInfo toAlbum(Object o, String sourceType) {
        // The caller's object is returned as is, skipping the sourceType fallback below.
        if (o instanceof AlbumInfo) return (AlbumInfo) o;
        AlbumInfo info = new AlbumInfo();
        if (o instanceof LPPlayItem) {
            LPPlayItem item = (LPPlayItem) o;
            // A null track id becomes "" so the Id element is empty rather than depending on
            // escape's null handling.
            info.id = item.getTrackId() == null ? "" : item.getTrackId();
            info.title = item.getTrackName();
            info.artist = item.getTrackArtist();
            info.creator = item.getTrackArtist();
            info.album = item.getAlbumName();
            info.albumArtURI = item.getTrackImage();
            info.playUri = item.getTrackUrl();
            info.duration = item.getTrackDuration();
        } else if (o instanceof LPPlayMusicList && ((LPPlayMusicList) o).getHeader() != null) {
            LPPlayHeader header = ((LPPlayMusicList) o).getHeader();
            info.id = header.getHeadId() == null ? "" : header.getHeadId();
            info.title = header.getHeadTitle();
            info.albumArtURI = header.getImageUrl();
            // playUri and searchUrl are both the header's search url, so this entry stands for the
            // whole list.
            info.playUri = header.getSearchUrl();
            info.searchUrl = header.getSearchUrl();
            info.sourceType = header.getMediaSource();
        } else {
            return null;
        }
        // Converted items with no media source take the list's SourceName.
        if (info.sourceType == null || info.sourceType.isEmpty()) info.sourceType = sourceType;
        return info;
    }

    private static SourceItemBase fromAlarm(AlarmSourceInfo info, boolean radio) {
        SourceItemBase source = new SourceItemBase();
        source.Name = info.name;
        // sourceType stands in when sourceName is null or empty.
        source.Source = info.sourceName == null || info.sourceName.isEmpty() ? info.sourceType : info.sourceName;
        source.SearchUrl = info.searchUrl;
        source.PicUrl = info.coverUrl;
        source.OriginSource = info.originSource;
        source.requestQuality = info.requestQuality;
        // loginUserName is preferred; userName is used when it is null or empty.
        source.userID = info.loginUserName == null || info.loginUserName.isEmpty() ? info.userName : info.loginUserName;
        source.CurrentPage = info.page;
        // A pageCount of 0 or less suppresses both paging tags in build.
        source.TotalPages = info.pageCount;
        source.isRadio = radio;
        source.bCustomList = info.customList;
        return source;
    }

    private static SourceItemBase fromHeader(LPPlayHeader header, String sourceName) {
        SourceItemBase source = new SourceItemBase();
        source.Source = sourceName;
        // With a null header only Source is set.
        if (header != null) {
            source.Name = header.getHeadTitle();
            source.SearchUrl = header.getSearchUrl();
            source.PicUrl = header.getImageUrl();
            source.Quality = header.getQuality();
        }
        return source;
    }

    private static int lastPlayIndex(SourceItemBase source) {
        try {
            // Example: " 7 " gives 7; a null value (NullPointerException) or "abc"
            // (NumberFormatException) gives 1. A parsed 0 or negative number is returned and then
            // omitted by build.
            return Integer.parseInt(source.LastPlayIndex.trim());
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private static void optional(StringBuilder sb, String tag, String value) {
        if (value != null && !value.isEmpty()) tag(sb, tag, value);
    }

    private static void tag(StringBuilder sb, String tag, String value) {
        // No attributes; the value is always passed through escape.
        sb.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
    }

    private static String escape(String text) {
        // A null becomes "", so a missing value writes an empty element.
        return text == null ? "" : PlayUriEncoder.encode(text);
    }
}
