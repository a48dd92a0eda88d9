// Stand-in: a DLNA media server on the speaker's network (a home music share, served by the stand-in speaker's HTTP
// server and found by its SSDP answers as a MediaServer): its description, its ContentDirectory (Browse, Search) over
// albums of tracks, and each track's file. It keeps what the run shares with it. Given a folder, it is the media server
// of the speaker's USB disk instead: its ContentDirectory is that folder tree, read from the folder.
package standin.speaker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareServer {
    static final String TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
    static final String ALBUM = "object.container.album.musicAlbum";
    static final String TRACK = "object.item.audioItem.musicTrack";

    public final String uuid;
    private String name;
    // the USB disk: its folder, and the model its server reports
    private final java.io.File folder;
    private final String model;
    private final Map<String, List<Track>> albums = new LinkedHashMap<>();
    private final List<Track> tracks = new ArrayList<>();
    private int updateId;

    static final class Track {
        String id, title, artist, album;
        byte[] data;
    }

    public ShareServer() {
        this("uuid:" + java.util.UUID.randomUUID(), null, "Stand-in Media Server");
    }

    ShareServer(String uuid, java.io.File folder, String model) {
        this.uuid = uuid;
        this.folder = folder;
        this.model = model;
    }

    /** The server goes on the network under this name (it answers SSDP searches from then on). */
    public synchronized void open(String friendlyName) {
        name = friendlyName;
    }

    synchronized boolean isOn() {
        return name != null;
    }

    /** A track of the album, its file's bytes as given; returns its object id. */
    public synchronized String add(String album, String title, String artist, byte[] data) {
        Track t = new Track();
        t.id = "t" + (tracks.size() + 1);
        t.title = title;
        t.artist = artist;
        t.album = album;
        t.data = data;
        tracks.add(t);
        albums.computeIfAbsent(album, a -> new ArrayList<>()).add(t);
        updateId++;
        return t.id;
    }

    synchronized String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
            + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
            + "<deviceType>" + TYPE + "</deviceType><friendlyName>" + SpeakerStandIn.xml(name) + "</friendlyName>"
            + "<manufacturer>Stand-in</manufacturer><modelName>" + SpeakerStandIn.xml(model)
            + "</modelName><modelNumber>1</modelNumber>"
            + "<UDN>" + uuid + "</UDN><serviceList><service><serviceType>" + CDS + "</serviceType>"
            + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId><SCPDURL>/share/cds.xml</SCPDURL>"
            + "<controlURL>/upnp/control/ContentDirectory</controlURL><eventSubURL>/upnp/event/ContentDirectory</eventSubURL>"
            + "</service></serviceList></device></root>";
    }

    static String scpd() {
        // Each action is named without its argumentList, and the document has no
        // serviceStateTable, although a UPnP service description declares both.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
            + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        for (String a : new String[] {"Browse", "Search", "GetSearchCapabilities", "GetSortCapabilities", "GetSystemUpdateID"}) {
            sb.append("<action><name>").append(a).append("</name></action>");
        }
        return sb.append("</actionList></scpd>").toString();
    }

    /** A track's file by object id, or null. */
    synchronized byte[] file(String id) {
        if (folder != null) { // the USB disk
            java.io.File f = at(id);
            try {
                return f == null || f.isDirectory() ? null : java.nio.file.Files.readAllBytes(f.toPath());
            } catch (java.io.IOException e) {
                return null;
            }
        }
        for (Track t : tracks) {
            if (t.id.equals(id)) return t.data;
        }
        return null;
    }

    /** A ContentDirectory action; base is where the files are ("http://host:port"); null: no such action or object. */
    synchronized Map<String, String> action(String action, Map<String, String> in, String base) {
        Map<String, String> out = new LinkedHashMap<>();
        List<String> found = new ArrayList<>();
        switch (action) {
            // Browse reads only ObjectID, BrowseFlag, StartingIndex and RequestedCount.
            // ContentDirectory's Filter and SortCriteria arguments are ignored, so every property
            // is returned. Children come in the order they were added, or sorted by path for the
            // USB disk.
            case "Browse": {
                String id = in.getOrDefault("ObjectID", "0");
                boolean meta = "BrowseMetadata".equals(in.get("BrowseFlag"));
                if (folder != null) { // the USB disk: a folder's entries, or the entry itself
                    java.io.File f = at(id);
                    if (f == null) return null;
                    if (meta) found.add(entry(id, f, base));
                    java.io.File[] kids = meta ? new java.io.File[0] : entries(f);
                    for (int i = 0; i < kids.length; i++) found.add(entry(id + "$" + i, kids[i], base));
                } else if (id.equals("0")) {
                    if (meta) found.add("<container id=\"0\" parentID=\"-1\" restricted=\"1\" childCount=\"" + albums.size()
                        + "\"><dc:title>" + SpeakerStandIn.xml(name) + "</dc:title><upnp:class>object.container</upnp:class></container>");
                    else for (String album : albums.keySet()) found.add(album(album));
                } else if (id.startsWith("a") && albumAt(id) != null) {
                    if (meta) found.add(album(albumAt(id)));
                    else for (Track t : albums.get(albumAt(id))) found.add(track(t, base));
                } else {
                    Track t = trackOf(id);
                    if (t == null) return null;
                    found.add(track(t, base));
                }
                break;
            }
            // Unlike ContentDirectory, Search ignores ContainerID, Filter and SortCriteria, and
            // always looks through all of the share's albums and tracks.
            case "Search": {
                String criteria = in.getOrDefault("SearchCriteria", "*");
                for (String album : albums.keySet()) {
                    if (matches(criteria, ALBUM, album, album, albums.get(album).get(0).artist)) found.add(album(album));
                }
                for (Track t : tracks) {
                    if (matches(criteria, TRACK, t.title, t.album, t.artist)) found.add(track(t, base));
                }
                break;
            }
            case "GetSearchCapabilities":
                out.put("SearchCaps", "dc:title,dc:creator,upnp:artist,upnp:album,upnp:class");
                return out;
            case "GetSortCapabilities":
                out.put("SortCaps", "dc:title");
                return out;
            case "GetSystemUpdateID":
                out.put("Id", String.valueOf(updateId));
                return out;
            default:
                return null;
        }
        int start = Integer.parseInt(in.getOrDefault("StartingIndex", "0").trim());
        int count = Integer.parseInt(in.getOrDefault("RequestedCount", "0").trim());
        List<String> page = found.subList(Math.min(start, found.size()),
            count <= 0 ? found.size() : Math.min(found.size(), start + count));
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (String o : page) didl.append(o);
        out.put("Result", didl.append("</DIDL-Lite>").toString());
        out.put("NumberReturned", String.valueOf(page.size()));
        out.put("TotalMatches", String.valueOf(found.size()));
        out.put("UpdateID", String.valueOf(updateId));
        return out;
    }

    /** The USB disk: a folder's entries (folders and files, by name), none for a file. */
    private static java.io.File[] entries(java.io.File f) {
        java.io.File[] all = f.listFiles(e -> !e.isHidden());
        if (all == null) return new java.io.File[0];
        java.util.Arrays.sort(all);
        return all;
    }

    /** The USB disk: the folder or file of an id ("0" the disk, then "$" and the entry's place in its folder). */
    private java.io.File at(String id) {
        String[] steps = id.split("\\$");
        java.io.File f = steps[0].equals("0") ? folder : null;
        for (int i = 1; i < steps.length && f != null; i++) {
            java.io.File[] in = entries(f);
            int n = steps[i].matches("\\d+") ? Integer.parseInt(steps[i]) : -1;
            f = n >= 0 && n < in.length ? in[n] : null;
        }
        return f;
    }

    /** The USB disk: a folder as a container, a file as a track named by its file name and numbered by its place. */
    private String entry(String id, java.io.File f, String base) {
        String parent = id.equals("0") ? "-1" : id.substring(0, id.lastIndexOf('$'));
        if (f.isDirectory()) {
            return "<container id=\"" + id + "\" parentID=\"" + parent + "\" restricted=\"1\" childCount=\""
                + entries(f).length + "\"><dc:title>" + SpeakerStandIn.xml(id.equals("0") ? name : f.getName())
                + "</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>";
        }
        String file = f.getName(), type = file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return "<item id=\"" + id + "\" parentID=\"" + parent + "\" restricted=\"1\"><dc:title>"
            + SpeakerStandIn.xml(file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file)
            + "</dc:title><upnp:originalTrackNumber>" + (Integer.parseInt(id.substring(id.lastIndexOf('$') + 1)) + 1)
            + "</upnp:originalTrackNumber><upnp:class>" + TRACK + "</upnp:class><res protocolInfo=\"http-get:*:audio/"
            + (type.equals("mp3") ? "mpeg" : type) + ":*\" size=\"" + f.length() + "\">" + base + "/share/" + id
            + "</res></item>";
    }

    private String albumAt(String id) {
        int i = 1;
        for (String album : albums.keySet()) {
            if (id.equals("a" + i++)) return album;
        }
        return null;
    }

    private String albumId(String album) {
        return "a" + (new ArrayList<>(albums.keySet()).indexOf(album) + 1);
    }

    private Track trackOf(String id) {
        for (Track t : tracks) {
            if (t.id.equals(id)) return t;
        }
        return null;
    }

    private String album(String album) {
        return "<container id=\"" + albumId(album) + "\" parentID=\"0\" restricted=\"1\" childCount=\"" + albums.get(album).size()
            + "\"><dc:title>" + SpeakerStandIn.xml(album) + "</dc:title><upnp:artist>"
            + SpeakerStandIn.xml(albums.get(album).get(0).artist) + "</upnp:artist><upnp:class>" + ALBUM + "</upnp:class></container>";
    }

    private String track(Track t, String base) {
        return "<item id=\"" + t.id + "\" parentID=\"" + albumId(t.album) + "\" restricted=\"1\"><dc:title>" + SpeakerStandIn.xml(t.title)
            + "</dc:title><dc:creator>" + SpeakerStandIn.xml(t.artist) + "</dc:creator><upnp:artist role=\"Performer\">"
            + SpeakerStandIn.xml(t.artist) + "</upnp:artist><upnp:album>" + SpeakerStandIn.xml(t.album) + "</upnp:album>"
            + "<upnp:originalTrackNumber>" + (albums.get(t.album).indexOf(t) + 1) + "</upnp:originalTrackNumber><upnp:class>"
            + TRACK + "</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:*\" size=\"" + t.data.length
            + "\" duration=\"0:03:00.000\">" + base + "/share/" + t.id + "</res></item>";
    }

    /**
     * The search criteria the app sends: an upnp:class test (= or derivedfrom) and fields that contain a word, joined by
     * "or" ("*": everything).
     */
    static boolean matches(String criteria, String cls, String title, String album, String artist) {
        // Only a small part of the UPnP search grammar is read: the first upnp:class test and each
        // contains term. "and", "exists", other comparisons and parentheses are not parsed. A
        // match on any one contains term is enough, even where the criteria join the terms with
        // "and".
        if (criteria.trim().equals("*")) return true;
        Matcher c = Pattern.compile("upnp:class\\s+(=|derivedfrom)\\s+\"([^\"]*)\"").matcher(criteria);
        if (c.find() && !(c.group(1).equals("=") ? cls.equals(c.group(2)) : cls.startsWith(c.group(2)))) return false;
        Matcher m = Pattern.compile("([\\w:]+)\\s+contains\\s+\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(criteria);
        boolean any = false;
        while (m.find()) {
            any = true;
            String word = m.group(2).replace("\\\"", "\"").replace("\\\\", "\\").toLowerCase(Locale.ROOT);
            String field = m.group(1).equals("upnp:album") ? album
                : m.group(1).equals("upnp:artist") || m.group(1).equals("dc:creator") ? artist : title;
            if (field != null && field.toLowerCase(Locale.ROOT).contains(word)) return true;
        }
        return !any;
    }
}
