// Part of the web stand-in (WebStandIn): the Torraria catalogue API (api.torraria.com, /v2.2; client
// LPMSTorrariaManager, RhapsodyService), as the speaker signs in to it and the app's Torraria pages read it. Its state is
// the catalogue (genres, artists, albums, tracks, play lists, editorial posts), the accounts (WebStandIn.USER) and the
// tokens it gave. The speaker signs in with the user's name and password (POST /oauth/token) and hands the token to the
// app; every page then wants it as "Authorization: Bearer". A reply lists its entries under their kind (tracks,
// albums, artists, playlists, posts, genres), a search under search.data, the favourites under favorites.data, with
// meta.totalCount; a track's url is where the speaker streams it from.
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Torraria extends Service {
    static final String BASE = "https://api.torraria.com/v2.2";

    /** Entries by id (their kind is the id's prefix: tra, alb, art, pp, post, g). */
    private final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
    /** The tracks of each album and play list, the albums of each artist and genre, by id. */
    private final Map<String, List<String>> children = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();

    Torraria() {
        super("api.torraria.com");
        entry("g.rock", "Rock").put("description", "Guitars and drums");
        entry("g.jazz", "Jazz").put("description", "Late-night jazz");
        artist("art.1", "Nora Lind", "g.rock");
        artist("art.2", "Blue Harbor Trio", "g.jazz");
        album("alb.1", "Northern Lights", "art.1", "g.rock", "tra.1", "Aurora", "tra.2", "Polar Night");
        album("alb.2", "Late Set", "art.2", "g.jazz", "tra.3", "Smoke Rings", "tra.4", "Harbor Blues");
        Map<String, Object> p = entry("pp.1", "Morning Drive");
        p.put("trackCount", 2);
        children.put("pp.1", List.of("tra.2", "tra.3"));
        Map<String, Object> post = entry("post.1", "Editors' Picks");
        post.put("description", "New this week");
        post.put("albums", List.of(entries.get("alb.1")));
        children.put("post.1", List.of("tra.1", "tra.3"));
    }

    private Map<String, Object> entry(String id, String name) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", id);
        e.put("type", id.substring(0, id.indexOf('.')));
        e.put("name", name);
        entries.put(id, e);
        return e;
    }

    private void artist(String id, String name, String genre) {
        entry(id, name);
        children.computeIfAbsent(genre, g -> new ArrayList<>());
        children.put(id, new ArrayList<>());
    }

    /** An album of the artist and genre, and its tracks (id, name pairs). */
    private void album(String id, String name, String artist, String genre, String... tracks) {
        Map<String, Object> a = entry(id, name);
        String artistName = (String) entries.get(artist).get("name");
        a.put("artistName", artistName);
        a.put("contributingArtists", Map.of("primaryArtist", artist));
        a.put("trackCount", tracks.length / 2);
        children.get(artist).add(id);
        children.get(genre).add(id);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < tracks.length; i += 2) {
            Map<String, Object> t = entry(tracks[i], tracks[i + 1]);
            t.put("type", "track");
            t.put("title", tracks[i + 1]);
            t.put("artistId", artist);
            t.put("artistName", artistName);
            t.put("albumId", id);
            t.put("albumName", name);
            t.put("playbackSeconds", 200 + 10 * i);
            t.put("url", BASE + "/streams/" + tracks[i]);
            t.put("album", Map.of("id", id));
            t.put("duration", 200 + 10 * i);
            list.add(tracks[i]);
        }
        children.put(id, list);
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.path.equals("/oauth/token")) {
            if (!WebStandIn.USER.equals(c.param("username")) || !WebStandIn.PASSWORD.equals(c.param("password"))) {
                c.reply(401, "application/json", Json.write(Map.of("error", "invalid_grant")));
                return;
            }
            String token = "tr-" + (tokens.size() + 1) + "-" + Integer.toHexString(c.param("username").hashCode());
            tokens.put(token, WebStandIn.USER);
            c.json(Map.of("access_token", token, "user_name", WebStandIn.USER, "user_id", "8001", "expires_in", 3600));
            return;
        }
        String auth = String.valueOf(c.header("Authorization"));
        if (!c.path.startsWith("/v2.2/") || !tokens.containsKey(auth.startsWith("Bearer ") ? auth.substring(7) : "")) {
            c.reply(401, "application/json", Json.write(Map.of("code", "UnauthorizedError")));
            return;
        }
        String[] p = c.path.substring(6).split("/");
        String first = p[0], id = p.length > 1 ? p[1] : "", last = p[p.length - 1];
        if (first.equals("search")) {
            search(c);
        } else if (first.equals("me")) {
            c.json(Map.of("favorites", Map.of("data", Map.of("tracks", List.of())), "meta", Map.of("totalCount", 0)));
        } else if (p.length == 1 || p.length == 2 && last.equals("top")) { // tracks, albums, artists, posts, genres: all
            c.json(list(first, kindOf(first), null));
        } else if (p.length == 2 && entries.containsKey(id)) {
            c.json(list(first, List.of(entries.get(id)), null));
        } else if (entries.containsKey(id)) { // the tracks, albums ... of an entry
            String kind = p[2];
            List<Map<String, Object>> found = new ArrayList<>();
            for (String child : children.getOrDefault(id, List.of())) found.addAll(kind.equals("tracks") && child.startsWith("alb.")
                ? tracksOf(child) : List.of(entries.get(child)));
            if (kind.equals("tracks") && id.startsWith("art.")) found = new ArrayList<>(tracksOf(children.get(id).get(0)));
            found.removeIf(e -> !(kind.startsWith("track") ? "track" : kind.replaceFirst("s$", "")).equals(kindName(e)));
            c.json(list(kind, found, null));
        }
    }

    private List<Map<String, Object>> tracksOf(String album) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String t : children.get(album)) out.add(entries.get(t));
        return out;
    }

    private static String kindName(Map<String, Object> e) {
        String t = (String) e.get("type");
        return Map.of("alb", "album", "art", "artist", "pp", "playlist", "g", "genre").getOrDefault(t, t);
    }

    /** All the entries of a kind ("tracks", "albums", ...). */
    private List<Map<String, Object>> kindOf(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : entries.values()) if ((kindName(e) + "s").equals(kind)) out.add(e);
        return out;
    }

    private static Map<String, Object> list(String kind, List<Map<String, Object>> items, Map<String, Object> into) {
        Map<String, Object> r = into == null ? new LinkedHashMap<>() : into;
        r.put(kind, items);
        r.put("meta", Map.of("totalCount", items.size(), "returnedCount", items.size()));
        return r;
    }

    /** The entries of the type whose name or artist holds the query, under search.data. */
    private void search(Call c) throws Exception {
        String q = String.valueOf(c.param("query")).toLowerCase(Locale.ROOT), type = String.valueOf(c.param("type"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> e : kindOf(type + "s")) {
            if ((e.get("name") + " " + e.getOrDefault("artistName", "")).toLowerCase(Locale.ROOT).contains(q)) found.add(e);
        }
        c.json(Map.of("search", Map.of("data", Map.of(type + "s", found)), "meta", Map.of("totalCount", found.size())));
    }
}
