/*
 * Parses a DIDL-Lite string with a namespace-aware DOM parser and turns each top-level container
 * or item element into a ContentItem, in document order. The flag is TRUE for containers and FALSE
 * for items. An item whose class starts with the music track class becomes a MusicTrack, any other
 * a plain Item. fill copies id, parent, restricted, title, creator, class, search classes and
 * resources, and keeps every other child element as a property with its attributes. For tracks,
 * album, artist and track number also go to typed fields.
 */
package upnp;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLAttribute;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.galsaza.model.ContentItem;

import dlna.ResourceLocation;

/** Reads the DIDL-Lite "Result" of a ContentDirectory Browse or Search into ContentItems. */
final class DidlReader {

    private DidlReader() {
    }

    /**
     * Null or blank input returns an empty list without parsing. Malformed XML or a non-numeric
     * childCount throws to the caller, and BrowseAction and SearchCallback turn that into
     * failure().
     */
    static ArrayList<ContentItem> read(String didl, Service service) throws Exception {
        ArrayList<ContentItem> items = new ArrayList<>();
        if (didl == null || didl.trim().isEmpty()) {
            return items;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives elements a local name, so name() matches "title" for dc:title.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(didl))).getDocumentElement();
        // Only direct children of the root are read; other element names and text nodes are
        // skipped, and deeper elements are handled by fill.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if ("container".equals(name(e))) {
                Container container = new Container();
                fill(container, e);
                String count = e.getAttribute("childCount");
                // An absent attribute reads as "", which leaves childCount unset.
                if (!count.isEmpty()) container.setChildCount(Integer.valueOf(count.trim()));
                items.add(new ContentItem(container, service, Boolean.TRUE));
            } else if ("item".equals(name(e))) {
                // The class child is looked up before fill, because the object's type has to be
                // chosen first.
                Item item = classOf(e).startsWith(MusicTrack.CLASS.getValue()) ? new MusicTrack() : new Item();
                fill(item, e);
                if (!e.getAttribute("refID").isEmpty()) item.setRefID(e.getAttribute("refID"));
                items.add(new ContentItem(item, service, Boolean.FALSE));
            }
        }
        return items;
    }

    private static String classOf(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            // The first class child wins; an item without one fails the startsWith test and
            // becomes a plain Item.
            if (n instanceof Element && "class".equals(name(n))) return n.getTextContent().trim();
        }
        return "";
    }

    private static void fill(DIDLObject object, Element e) {
        object.setId(e.getAttribute("id"));
        object.setParentID(e.getAttribute("parentID"));
        // true unless the attribute is "0" or "false"; a missing attribute reads as "" and so
        // counts as restricted.
        object.setRestricted(!"0".equals(e.getAttribute("restricted")) && !"false".equals(e.getAttribute("restricted")));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element child = (Element) n;
            String name = name(child);
            // getTextContent joins all descendant text, and the surrounding whitespace is then
            // trimmed.
            String text = child.getTextContent().trim();
            switch (name) {
                case "title":
                    object.setTitle(text);
                    break;
                case "creator":
                    object.setCreator(text);
                    break;
                case "class":
                    object.setClazz(new DIDLObject.Class(text));
                    break;
                case "searchClass":
                    // Ignored on items, which have no search classes.
                    if (object instanceof Container) {
                        // includeDerived is true for "1" or "true" in any case, and false when
                        // absent.
                        String derived = child.getAttribute("includeDerived");
                        ((Container) object).getSearchClasses().add(
                                new DIDLObject.Class(text, "1".equals(derived) || "true".equalsIgnoreCase(derived)));
                    }
                    break;
                case "res":
                    object.addResource(res(child, text));
                    break;
                default:
                    // Each attribute becomes a sub-property named by its local name and carries
                    // its namespace, prefix and value.
                    DIDLObject.Property<String> property = new DIDLObject.Property<>(name, text);
                    NamedNodeMap attributes = child.getAttributes();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        Node a = attributes.item(i);
                        property.addAttribute(new DIDLObject.Property<>(name(a),
                                new DIDLAttribute(a.getNamespaceURI(), a.getPrefix(), a.getNodeValue())));
                    }
                    object.addProperty(property);
                    // A track's album, artist and number stay in the property list as well as
                    // being copied to typed fields.
                    if (object instanceof MusicTrack) track((MusicTrack) object, name, child, text);
            }
        }
    }

    private static void track(MusicTrack track, String name, Element child, String text) {
        if ("album".equals(name)) {
            track.setAlbum(text);
        } else if ("artist".equals(name)) {
            // Each artist element adds one entry, so several artists are all kept; a missing role
            // reads as "".
            track.getArtists().add(new PersonWithRole(text, child.getAttribute("role")));
        } else if ("originalTrackNumber".equals(name)) {
            try {
                // "07" gives 7; text such as "7a" leaves the number unset.
                track.setOriginalTrackNumber(Integer.valueOf(text));
            } catch (NumberFormatException ignored) {
                // not a number: left unset
            }
        }
    }

    /** protocolInfo is "protocol:network:mime/type:info". */
    private static Res res(Element e, String url) {
        // For "http-get:*:audio/mpeg:*", the third field splits at its first slash into audio and
        // mpeg. With fewer than three fields, or no slash in the third, the mime stays null.
        String[] info = e.getAttribute("protocolInfo").split(":");
        ResourceLocation mime = null;
        if (info.length > 2 && info[2].contains("/")) {
            mime = new ResourceLocation(info[2].substring(0, info[2].indexOf('/')), info[2].substring(info[2].indexOf('/') + 1));
        }
        Long size = null;
        try {
            // A size that is not a whole number leaves size null instead of failing the parse.
            if (!e.getAttribute("size").isEmpty()) size = Long.valueOf(e.getAttribute("size").trim());
        } catch (NumberFormatException ignored) {
            // not a number: no size
        }
        Res res = new Res(mime, size, url);
        // Kept as the raw attribute string.
        if (!e.getAttribute("duration").isEmpty()) res.setDuration(e.getAttribute("duration"));
        return res;
    }

    private static String name(Node n) {
        // Without a local name, the text after the first colon is used, so "dc:title" gives title;
        // with no colon, indexOf is -1 and the whole name is kept.
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
    }
}
