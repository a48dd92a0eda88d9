/*
 * Builds the PlayList XML that the speaker takes as a queue context. head opens the document with
 * ListName and an open ListInfo, and the public builders then add ListInfo fields through tag,
 * which escapes each value, before closing the elements. Pandora contexts carry only source fields
 * and no Tracks, so the speaker fetches the tracks itself. Radio Paradise contexts add one Track1
 * entry with the stream url and its DIDL metadata. All methods are static and keep no state.
 */
package audio;

import com.galsaza.model.AlbumInfo;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

/**
 * Queue contexts for the radio sources, in the speaker's PlayList form (ListName, ListInfo,
 * Tracks): a Pandora station the speaker fills from its search url, or one Radio Paradise stream.
 * The same context serves playing now and an alarm (forAlarm), which saves it for later.
 */
public final class RadioSourceBuilder {

    private RadioSourceBuilder() {
    }

    /**
     * Gives the same string as buildPandoraQueue for the same arguments, as buildPandoraContext
     * does.
     */
    public static String build(SourceItemBase source, String name, boolean forAlarm) {
        return buildPandoraQueue(source, name, forAlarm);
    }

    public static String buildPandoraContext(SourceItemBase source, String name, boolean forAlarm) {
        return buildPandoraQueue(source, name, forAlarm);
    }

    /** The station is played from its search url; the speaker fetches the tracks. */
    public static String buildPandoraQueue(SourceItemBase source, String name, boolean forAlarm) {
        StringBuilder sb = head(name);
        // With no source, the defaults are SourceName Pandora2, an empty SearchUrl and PicUrl, and
        // Quality 0.
        tag(sb, "SourceName", source == null ? "Pandora2" : source.Source);
        tag(sb, "SearchUrl", source == null ? "" : source.SearchUrl);
        tag(sb, "PicUrl", source == null ? "" : source.PicUrl);
        tag(sb, "TrackNumber", "0");
        tag(sb, "Quality", source == null ? "0" : source.Quality);
        tag(sb, "UpdateTime", "0");
        // RequestQuality and UserID are written only for a real source; with null they are left
        // out rather than written empty.
        if (source != null) {
            tag(sb, "RequestQuality", source.requestQuality);
            tag(sb, "UserID", source.userID);
        }
        return sb.append("</ListInfo></PlayList>").toString();
    }

    public static String buildRadioParadiseContext(LPPlayItem item, String name, boolean forAlarm) {
        return buildRadioParadiseQueue(item, name, forAlarm);
    }

    /** One track: the stream, with its DIDL metadata. */
    public static String buildRadioParadiseQueue(LPPlayItem item, String name, boolean forAlarm) {
        StringBuilder sb = head(name);
        tag(sb, "SourceName", "RadioParadise");
        tag(sb, "SearchUrl", "");
        tag(sb, "PicUrl", item == null ? "" : item.getTrackImage());
        // TrackNumber counts the Track entries written below: 1 with an item, and 0 when the item
        // is null and no Tracks element follows.
        tag(sb, "TrackNumber", item == null ? "0" : "1");
        tag(sb, "Quality", "0");
        tag(sb, "UpdateTime", "0");
        // ListInfo is closed before Tracks because Tracks sits beside ListInfo inside PlayList,
        // not within it.
        sb.append("</ListInfo>");
        if (item != null) {
            AlbumInfo info = new AlbumInfo();
            info.id = item.getTrackId() == null ? "" : item.getTrackId();
            info.title = item.getTrackName();
            info.artist = item.getTrackArtist();
            info.creator = item.getTrackArtist();
            info.album = item.getAlbumName();
            info.albumArtURI = item.getTrackImage();
            info.playUri = item.getTrackUrl();
            info.sourceType = "RadioParadise";
            sb.append("<Tracks><Track1>");
            tag(sb, "URL", item.getTrackUrl());
            // The metadata is XML already, so it is appended as it is rather than through tag,
            // which would escape its angle brackets.
            sb.append("<Metadata>").append(XmlAlbumInfo.convert2Xml(info, true)).append("</Metadata>");
            tag(sb, "Id", info.id);
            tag(sb, "Source", "RadioParadise");
            sb.append("</Track1></Tracks>");
        }
        return sb.append("</PlayList>").toString();
    }

    /**
     * Leaves ListInfo open; every caller must append its fields and then close ListInfo and
     * PlayList itself.
     */
    private static StringBuilder head(String name) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><PlayList>");
        tag(sb, "ListName", name);
        return sb.append("<ListInfo>");
    }

    private static void tag(StringBuilder sb, String tag, String value) {
        sb.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
    }

    private static String escape(String text) {
        if (text == null) return "";
        // & is replaced first so that the ampersands of the entities added after it are not
        // escaped again: "a<b" gives "a&lt;b", while replacing & last would give "a&amp;lt;b". A
        // null value gives an empty element.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
