/*
 * Turns album XML into a SpotifyAlbumInfo under the class lock. The shared album converter fills
 * the common fields, then the skip limit is read directly from the raw text.
 */
package app.spotify;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.spotify.SpotifyAlbumInfo;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public abstract class SpotifyAlbumParser {

    public static synchronized SpotifyAlbumInfo parseAlbum(String xmlSrc) {

        AlbumInfo info = XmlAlbumInfo.convert2AlbumInfo(xmlSrc);

        SpotifyAlbumInfo spotifyAlbumInfo = new SpotifyAlbumInfo();
        spotifyAlbumInfo.parse(info);

        String value = "";
        String skiplimit = "";
        // For <song:skiplimit>6</song:skiplimit>, the substring runs from the opening tag up to
        // the closing tag, giving "<song:skiplimit>6". Removing the tag leaves "6", so skiplimit
        // becomes 6.
        if(xmlSrc.contains("<song:skiplimit>")){
            skiplimit = xmlSrc.substring(xmlSrc.indexOf("<song:skiplimit>"), xmlSrc.indexOf("</song:skiplimit>"));
            value = skiplimit.replace("<song:skiplimit>", "");
        }
        // When the tag is absent, skiplimit keeps its default; a non-numeric value makes parseInt
        // throw NumberFormatException.
        if(StringUtils.isBlank(value) == false) {
            spotifyAlbumInfo.skiplimit = Integer.parseInt(value);
        }

        return spotifyAlbumInfo;
    }

}
