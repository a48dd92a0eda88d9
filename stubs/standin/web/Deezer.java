// Part of the web stand-in (WebStandIn): Deezer (api.deezer.com), as the speaker signs in to it and the app's Deezer
// pages read it. Its state is the catalogue (artists, albums, play lists, tracks), the accounts (WebStandIn.USER) and
// the tokens it gave. The speaker signs in with the user's name and password (POST /auth) and hands the token to the
// app; every page then wants it as "Authorization: Bearer". A page (DeezerResult) describes an entry and lists its
// entries (items), each with the address of its own page (url): /home (with the search form), /playlist/ID,
// /album/ID, /artist/ID, /search?type=KIND&q=WORDS (the entries whose title or artist holds the words), /collection
// (the user's library) and /track/ID (where a track is streamed from).
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Deezer extends Service {
    static final String BASE = "https://api.deezer.com/";

    /** Entries by id: artists, albums, play lists and tracks. */
    private final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
    /** Tracks of each album and play list, albums of each artist, by id. */
    private final Map<String, List<String>> children = new LinkedHashMap<>();
    /** Signed-in tokens, to the user's name. */
    private final Map<String, String> tokens = new LinkedHashMap<>();

    Deezer() {
        super("api.deezer.com");
        artist("r1", "Nora Lind");
        artist("r2", "The Quiet Hours");
        artist("r3", "Sam Okafor");
        album("a1", "Northern Lights", "r1", "t1", "Aurora", "t2", "Polar Night", "t3", "Snowfield");
        album("a2", "Small Rooms", "r2", "t4", "Kitchen Radio", "t5", "Window Seat");
        album("a3", "Open Road", "r3", "t6", "Sunrise Walk", "t7", "Highway Song");
        Map<String, Object> p = entry("p1", "playlist", "Morning Coffee", "Deezer");
        children.put("p1", new ArrayList<>(List.of("t5", "t1", "t6")));
        p.put("size", 3);
    }

    private Map<String, Object> entry(String id, String type, String title, String subtitle) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", id);
        e.put("type", type);
        e.put("title", title);
        e.put("subtitle", subtitle);
        e.put("url", BASE + type + "/" + id);
        entries.put(id, e);
        return e;
    }

    private void artist(String id, String name) {
        entry(id, "artist", name, "");
        children.put(id, new ArrayList<>());
    }

    /** An album and its tracks (id, title pairs). */
    private void album(String id, String title, String artist, String... tracks) {
        Map<String, Object> artistEntry = entries.get(artist);
        Map<String, Object> album = entry(id, "album", title, (String) artistEntry.get("title"));
        album.put("artist", ref(artistEntry));
        children.get(artist).add(id);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < tracks.length; i += 2) {
            Map<String, Object> t = entry(tracks[i], "track", tracks[i + 1], (String) artistEntry.get("title"));
            t.put("duration", 180 + 20 * i);
            t.put("artist", ref(artistEntry));
            t.put("album", ref(album));
            list.add(tracks[i]);
        }
        children.put(id, list);
    }

    private static Map<String, Object> ref(Map<String, Object> e) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", e.get("id"));
        r.put("type", e.get("type"));
        r.put("title", e.get("title"));
        r.put("url", e.get("url"));
        return r;
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.method.equals("POST") && c.path.equals("/auth")) {
            signIn(c);
            return;
        }
        String auth = String.valueOf(c.header("Authorization"));
        String user = tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
        if (user == null) {
            c.reply(401, "application/json", Json.write(Map.of("error", Map.of("message", "no valid token"))));
            return;
        }
        String[] parts = c.path.substring(1).split("/");
        if (c.path.equals("/home")) {
            c.json(home());
        } else if (c.path.equals("/search")) {
            c.json(search(String.valueOf(c.param("type")), String.valueOf(c.param("q"))));
        } else if (c.path.equals("/collection")) {
            c.json(page(Map.of("id", "collection", "type", "collection", "title", "My Library"),
                List.of(entries.get("p1"), entries.get("a1"))));
        } else if (parts.length == 2 && entries.containsKey(parts[1]) && entries.get(parts[1]).get("type").equals(parts[0])) {
            Map<String, Object> e = entries.get(parts[1]);
            List<Map<String, Object>> items = new ArrayList<>();
            for (String id : children.getOrDefault(parts[1], List.of())) items.add(entries.get(id));
            c.json(parts[0].equals("track") ? e : page(e, items));
        }
    }

    /** The speaker's sign-in: the user's name and password give a token. */
    private void signIn(Call c) throws Exception {
        if (!WebStandIn.USER.equals(c.param("username")) || !WebStandIn.PASSWORD.equals(c.param("password"))) {
            c.reply(401, "application/json", Json.write(Map.of("error", Map.of("message", "wrong user name or password"))));
            return;
        }
        String token = "dz-" + Integer.toHexString(c.param("username").hashCode()) + "-" + (tokens.size() + 1);
        tokens.put(token, WebStandIn.USER);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("access_token", token);
        a.put("user_id", "1001");
        a.put("user_name", WebStandIn.USER);
        a.put("home", BASE + "home");
        c.json(a);
    }

    private Map<String, Object> home() {
        Map<String, Object> home = page(Map.of("id", "home", "type", "home", "title", "Deezer"),
            List.of(entries.get("p1"), entries.get("a1"), entries.get("a2"), entries.get("a3")));
        Map<String, Object> kinds = new LinkedHashMap<>();
        for (String kind : List.of("any", "track", "album", "artist", "playlist")) kinds.put(kind, Map.of("title", kind));
        home.put("search", Map.of("title", "Search", "url", BASE + "search", "fields",
            List.of(Map.of("type", "text", "name", "q"), Map.of("type", "select", "name", "type", "options", kinds))));
        return home;
    }

    /** The entries of the kind whose title or artist holds the words (any kind for "any"). */
    private Map<String, Object> search(String kind, String words) {
        String w = words.toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> e : entries.values()) {
            boolean matches = (e.get("title") + " " + e.get("subtitle")).toLowerCase(Locale.ROOT).contains(w);
            if (matches && (kind.equals("any") || kind.equals(e.get("type")))) found.add(e);
        }
        return page(Map.of("id", "search", "type", "search", "title", words), found);
    }

    private static Map<String, Object> page(Map<String, Object> about, List<Map<String, Object>> items) {
        Map<String, Object> p = new LinkedHashMap<>(about);
        p.put("items", items);
        return p;
    }
}
