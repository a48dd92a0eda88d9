// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.playqueue.callback.xml;

import com.galsaza.model.AlbumInfo;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * One track as DIDL-Lite metadata (e.g. for CurrentURIMetaData or a preset) and back: dc:title,
 * dc:creator, upnp:artist, upnp:album, upnp:albumArtURI, res (the play URI, duration) and song:*
 * fields.
 */
public class XmlAlbumInfo {

    private static final String HEAD = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
        + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:song=\"urn:song-metadata\""
        + " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">";

    public static String convert2Xml(AlbumInfo info) {
        return convert2Xml(info, false);
    }

    /** escaped: the XML itself escaped, to be carried as text inside another XML document. */
    public static String convert2Xml(AlbumInfo info, boolean escaped) {
        StringBuilder sb = new StringBuilder(HEAD);
        sb.append("<item id=\"").append(esc(info.id)).append("\" parentID=\"-1\" restricted=\"1\">");
        tag(sb, "dc:title", info.title);
        tag(sb, "dc:creator", info.creator);
        tag(sb, "upnp:artist", info.artist);
        tag(sb, "upnp:album", info.album);
        tag(sb, "upnp:albumArtURI", info.albumArtURI);
        tag(sb, "song:subid", info.subid);
        tag(sb, "song:description", info.subtitle);
        tag(sb, "song:searchurl", info.searchUrl);
        tag(sb, "song:source", info.sourceType);
        tag(sb, "song:quality", String.valueOf(info.quality));
        tag(sb, "song:actualQuality", info.actualQuality);
        sb.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>");
        long s = info.duration / 1000;
        sb.append("<res duration=\"").append(String.format("%d:%02d:%02d.000", s / 3600, (s % 3600) / 60, s % 60))
            .append("\">").append(esc(info.playUri)).append("</res>");
        sb.append("</item></DIDL-Lite>");
        return escaped ? esc(sb.toString()) : sb.toString();
    }

    /** The first item of a DIDL-Lite document; fields it lacks stay empty. */
    public static AlbumInfo convert2AlbumInfo(String xml) {
        AlbumInfo info = new AlbumInfo();
        if (xml == null || xml.trim().isEmpty()) return info;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            Element item = find(root, "item");
            if (item == null) return info;
            info.id = item.getAttribute("id");
            info.title = text(item, "title");
            info.creator = text(item, "creator");
            info.artist = text(item, "artist");
            info.album = text(item, "album");
            info.albumArtURI = text(item, "albumArtURI");
            info.subid = text(item, "subid");
            info.actualQuality = text(item, "actualQuality");
            Element res = find(item, "res");
            if (res != null) {
                info.playUri = res.getTextContent().trim();
                String duration = res.getAttribute("duration");
                if (!duration.isEmpty()) info.duration = seconds(duration) * 1000;
            }
        } catch (Exception e) {
            // not DIDL-Lite: the info stays empty
        }
        return info;
    }

    private static long seconds(String duration) {
        long seconds = 0;
        for (String part : duration.split("\\.")[0].split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }

    private static void tag(StringBuilder sb, String name, String value) {
        if (value != null && !value.isEmpty()) sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String local(Node n) {
        String name = n.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element find(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (local(n).equals(name)) return (Element) n;
                Element found = find((Element) n, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Element e, String name) {
        Element found = find(e, name);
        return found == null ? "" : found.getTextContent().trim();
    }
}
