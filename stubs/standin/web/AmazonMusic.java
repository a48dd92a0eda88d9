// Part of the web stand-in (WebStandIn): Amazon Music ("Prime"), as the speaker signs in to it (api.amazon.com) and the
// app's Amazon Music pages read it (api.music.amazon.dev/v1/me/). Its state is the catalogue (play lists, albums and
// their tracks, stations), the user's library and the tokens it gave. The speaker signs in with the user's name and
// password (POST /auth/o2/token, grant_type password) and hands the token to the app; every page then wants it as
// "Authorization: Bearer". A page has an id, title, url and items, each item with its type (playlist, album, artist,
// station, track) and the address of its own page (url; a track's is where it is streamed from): the root (/v1/me/),
// playlists/ID, albums/ID, stations/ID, library/KIND/ and search?keyword=WORDS (one page per kind, the user's own
// music under library: the entries whose title, artist or album holds the words).
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AmazonMusic extends Service {
    static final String BASE = "https://api.music.amazon.dev/v1/me/";

    /** Entries by id, and the entries (tracks) each play list, album and station holds. */
    private final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
    private final Map<String, List<String>> children = new LinkedHashMap<>();
    /** The user's library: the ids of the entries kept. */
    private final List<String> library = new ArrayList<>(List.of("pl1", "al2"));
    private final Map<String, String> tokens = new LinkedHashMap<>();

    AmazonMusic() {
        super("api.amazon.com", "api.music.amazon.dev");
        Map<String, Object> a1 = entry("al1", "album", "Coastline", "Mara Quinn", "");
        Map<String, Object> a2 = entry("al2", "album", "City Lights", "The Night Shift", "");
        track("tr1", "Low Tide", a1);
        track("tr2", "Sea Glass", a1);
        track("tr3", "Neon Rain", a2);
        track("tr4", "Last Train Home", a2);
        entry("pl1", "playlist", "Road Trip", "Amazon Music", "");
        children.put("pl1", new ArrayList<>(List.of("tr4", "tr1", "tr3")));
        entry("st1", "station", "Coastal Radio", "Amazon Music", "");
        children.put("st1", new ArrayList<>(List.of("tr2", "tr3")));
    }

    private Map<String, Object> entry(String id, String type, String title, String artist, String album) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", id);
        e.put("type", type);
        e.put("title", title);
        e.put("artist", artist);
        e.put("album", album);
        e.put("url", BASE + type + "s/" + id);
        entries.put(id, e);
        children.put(id, new ArrayList<>());
        return e;
    }

    private void track(String id, String title, Map<String, Object> album) {
        Map<String, Object> t = entry(id, "track", title, (String) album.get("artist"), (String) album.get("title"));
        t.put("albumId", album.get("id"));
        t.put("duration", 200000);
        // where the speaker streams it from
        t.put("url", BASE + "tracks/" + id + "/stream");
        children.get(album.get("id")).add(id);
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.host.equals("api.amazon.com")) {
            // other grants (a sign-in code) are left to the next service of the host
            if (c.method.equals("POST") && c.path.equals("/auth/o2/token") && "password".equals(c.param("grant_type"))) signIn(c);
            return;
        }
        String auth = String.valueOf(c.header("Authorization"));
        if (!tokens.containsKey(auth.startsWith("Bearer ") ? auth.substring(7) : "")) {
            c.reply(401, "application/json", Json.write(Map.of("message", "no valid token")));
            return;
        }
        String[] p = c.path.replaceFirst("^/v1/me/?", "").replaceAll("/$", "").split("/");
        if (p[0].isEmpty()) {
            c.json(page("root", "Amazon Music", BASE, List.of("pl1", "al1", "al2", "st1")));
        } else if (p[0].equals("search")) {
            String w = String.valueOf(c.param("keyword")).toLowerCase(Locale.ROOT);
            Map<String, Object> result = found(w, null);
            result.put("library", found(w, library));
            c.json(result);
        } else if (p[0].equals("library") && p.length == 2) {
            List<String> kept = new ArrayList<>();
            for (String id : library) if ((entries.get(id).get("type") + "s").equals(p[1])) kept.add(id);
            c.json(page("library", "My Music", BASE + "library/" + p[1] + "/", kept));
        } else if (p.length == 2 && entries.containsKey(p[1]) && (entries.get(p[1]).get("type") + "s").equals(p[0])) {
            Map<String, Object> e = entries.get(p[1]);
            c.json(page(p[1], (String) e.get("title"), (String) e.get("url"), children.get(p[1])));
        }
    }

    /** The speaker's sign-in: the user's name and password give a token. */
    private void signIn(Call c) throws Exception {
        if (!"password".equals(c.param("grant_type")) || !WebStandIn.USER.equals(c.param("username"))
            || !WebStandIn.PASSWORD.equals(c.param("password"))) {
            c.reply(400, "application/json", Json.write(Map.of("error", "invalid_grant")));
            return;
        }
        String token = "am-" + Integer.toHexString(c.param("username").hashCode()) + "-" + (tokens.size() + 1);
        tokens.put(token, WebStandIn.USER);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("access_token", token);
        a.put("refresh_token", "amr-" + token.substring(3));
        a.put("token_type", "bearer");
        a.put("user_id", "amzn1.account.5001");
        a.put("user_name", WebStandIn.USER);
        c.json(a);
    }

    /** Per kind, the entries (of the ids, or all) whose title, artist or album holds the words. */
    private Map<String, Object> found(String words, List<String> among) {
        Map<String, Object> kinds = new LinkedHashMap<>();
        for (String kind : List.of("playlist", "album", "artist", "station", "track")) {
            List<String> ids = new ArrayList<>();
            for (Map<String, Object> e : entries.values()) {
                String text = (e.get("title") + " " + e.get("artist") + " " + e.get("album")).toLowerCase(Locale.ROOT);
                if (e.get("type").equals(kind) && !words.isEmpty() && text.contains(words)
                    && (among == null || among.contains(e.get("id")))) {
                    ids.add((String) e.get("id"));
                }
            }
            kinds.put(kind + "s", page("search-" + kind, words, BASE + "search", ids));
        }
        return kinds;
    }

    private Map<String, Object> page(String id, String title, String url, List<String> ids) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("title", title);
        p.put("url", url);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String i : ids) items.add(entries.get(i));
        p.put("items", items);
        return p;
    }
}
