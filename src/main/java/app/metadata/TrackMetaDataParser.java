/*
 * Builds an AlbumInfo from a track metadata XML string. A shared converter parses the base fields
 * first. Plain string searches then pull the text of selected song, dc and upnp tags and overwrite
 * the matching fields. Each tag is handled the same way: find the opening tag, cut up to the
 * closing tag, strip the opening tag, and assign only when the result is not blank. Fields set by
 * the converter therefore survive when a tag is absent or empty.
 */
package app.metadata;

import android.util.Log;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.AlbumInfo;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public abstract class TrackMetaDataParser {

    /**
     * 解析曲目元数据XML，并补充其中的song/subtitle/searchurl等字段
     */
    public synchronized static AlbumInfo parseTrackMetadata(String data) {
        AlbumInfo albuminfo = XmlAlbumInfo.convert2AlbumInfo(data);
        String songId = "";
        if (data.contains("<song:id>")) {
            // Example: for "<song:id>42</song:id>" the substring runs from the opening tag to the
            // closing one, giving "<song:id>42", and the replace leaves "42". The closing tag must
            // follow the opening one, or substring throws StringIndexOutOfBoundsException.
            songId = data.substring(data.indexOf("<song:id>"), data.indexOf("</song:id>"));
            songId = songId.replace("<song:id>", "");
        }
        Log.d("Tune_TrackMetaData", "song_id=" + songId);
        // Text is taken verbatim, with no XML unescaping, so an entity such as "&amp;" stays as
        // written.
        if (!StringUtils.isBlank(songId)) {
            albuminfo.tuneIn_songid = songId;
        }

        String sCanPlay = "";
        if (data.contains("<song:canPlay>")) {
            sCanPlay = data.substring(data.indexOf("<song:canPlay>"), data.indexOf("</song:canPlay>"));
            sCanPlay = sCanPlay.replace("<song:canPlay>", "");
        }
        if (!StringUtils.isBlank(sCanPlay)) {
            // canPlay, isLive and the other flags stay strings; nothing here parses them into
            // booleans or numbers.
            albuminfo.canPlay = sCanPlay;
        }

        String sIsLive = "";
        if (data.contains("<song:isLive>")) {
            sIsLive = data.substring(data.indexOf("<song:isLive>"), data.indexOf("</song:isLive>"));
            sIsLive = sIsLive.replace("<song:isLive>", "");
        }
        if (!StringUtils.isBlank(sIsLive)) {
            albuminfo.isLive = sIsLive;
        }

        String sPlayErrorCode = "";
        if (data.contains("<song:playErrorCode>")) {
            sPlayErrorCode = data.substring(data.indexOf("<song:playErrorCode>"), data.indexOf("</song:playErrorCode>"));
            sPlayErrorCode = sPlayErrorCode.replace("<song:playErrorCode>", "");
        }
        if (!StringUtils.isBlank(sPlayErrorCode)) {
            albuminfo.playErrorCode = sPlayErrorCode;
        }

        String sIsFollowing = "";
        if (data.contains("<song:isFollowing>")) {
            sIsFollowing = data.substring(data.indexOf("<song:isFollowing>"), data.indexOf("</song:isFollowing>"));
            sIsFollowing = sIsFollowing.replace("<song:isFollowing>", "");
        }
        if (!StringUtils.isBlank(sIsFollowing)) {
            albuminfo.isFollowing = sIsFollowing;
        }

        String sImageUri = "";
        if (data.contains("<song:image>")) {
            sImageUri = data.substring(data.indexOf("<song:image>"), data.indexOf("</song:image>"));
            sImageUri = sImageUri.replace("<song:image>", "");
        }
        if (!StringUtils.isBlank(sImageUri)) {
            // When present, the song image replaces the album art URI set by the converter.
            albuminfo.albumArtURI = sImageUri;
        }

        String sFollowUrl = "";
        if (data.contains("<song:followUrl>")) {
            sFollowUrl = data.substring(data.indexOf("<song:followUrl>"), data.indexOf("</song:followUrl>"));
            sFollowUrl = sFollowUrl.replace("<song:followUrl>", "");
        }
        if (!StringUtils.isBlank(sFollowUrl)) {
            albuminfo.followUrl = sFollowUrl;
        }

        String sPlayErrorMessage = "";
        if (data.contains("<song:playErrorMessage>")) {
            sPlayErrorMessage = data.substring(data.indexOf("<song:playErrorMessage>"), data.indexOf("</song:playErrorMessage>"));
            sPlayErrorMessage = sPlayErrorMessage.replace("<song:playErrorMessage>", "");
        }
        if (!StringUtils.isBlank(sPlayErrorMessage)) {
            albuminfo.playErrorMessage = sPlayErrorMessage;
        }

        String sSubTitle = "";
        if (data.contains("<dc:subtitle>")) {
            sSubTitle = data.substring(data.indexOf("<dc:subtitle"), data.indexOf("</dc:subtitle"));
            sSubTitle = sSubTitle.replace("<dc:subtitle>", "");
        }
        if (!StringUtils.isBlank(sSubTitle)) {
            // A non-blank subtitle is written to both subtitle and artist, so it overrides any
            // artist the converter set.
            albuminfo.subtitle = sSubTitle;
            albuminfo.artist = sSubTitle;
        }

        String sSearchUrl = "";
        if (data.contains("<upnp:searchurl>")) {
            sSearchUrl = data.substring(data.indexOf("<upnp:searchurl"), data.indexOf("</upnp:searchurl"));
            sSearchUrl = sSearchUrl.replace("<upnp:searchurl>", "");
        }
        if (!StringUtils.isBlank(sSearchUrl)) {
            albuminfo.searchUrl = sSearchUrl;
        }
        // The returned object is the converter's result, updated in place.
        return albuminfo;
    }
}
