// Part of the web stand-in (WebStandIn): the internet radio service the app calls jalsaLin (api.iheart.com, its
// location config at global.api.iheart.com), as the speaker signs in to it and the app's pages read it. Its state is
// the catalogue (live stations by genre, artists with their songs and custom radios, podcasts with episodes), each
// profile's favourites (type LR live, CR custom, CT podcast, and id) and recently played stations, and the sessions it
// gave. The speaker signs in with the account's email and password (POST /api/v1/account/login) and hands the profile
// and session to the app, whose requests carry them as X-IHR-Profile-ID / X-IHR-Session-ID. Lists answer {"items":[..]}
// with the fields of the app's item types; a station's page (liveStations/ID, playlists/custom/ARTIST/ID, what the
// speaker plays) lists what it streams as tracks, and the speaker's fetch of it (Bearer session) is a recent play.
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class IHeart extends Service {
    static final String BASE = "https://api.iheart.com";

    /** Live stations: id -> name, genre, description. */
    private final Map<String, String[]> live = new LinkedHashMap<>();
    private final Map<String, String> genres = new LinkedHashMap<>();
    /** Artists: id -> name; songs: id -> title, artist id. */
    private final Map<String, String> artists = new LinkedHashMap<>();
    private final Map<String, String[]> songs = new LinkedHashMap<>();
    private final Map<String, String> podcasts = new LinkedHashMap<>();
    /** Session -> profile; per profile its favourites ("TYPE/id", in order added) and recent station ids. */
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, List<String>> favorites = new LinkedHashMap<>();
    private final Map<String, List<String>> recents = new LinkedHashMap<>();
    /** Custom stations made (id -> artist id). */
    private final Map<String, String> custom = new LinkedHashMap<>();

    IHeart() {
        super("api.iheart.com", "global.api.iheart.com");
        genres.put("g1", "Rock");
        genres.put("g2", "News & Talk");
        live.put("1001", new String[]{"Rock 101.5", "g1", "Classic rock all day"});
        live.put("1002", new String[]{"River Valley Rock", "g1", "Rock from the valley"});
        live.put("1003", new String[]{"Metro News Radio", "g2", "News on the hour"});
        artists.put("a1", "Mara Quinn");
        artists.put("a2", "The Night Shift");
        songs.put("s1", new String[]{"Low Tide", "a1"});
        songs.put("s2", new String[]{"Neon Rain", "a2"});
        podcasts.put("p1", "Morning Rock Talk");
    }

    @Override
    void handle(Call c) throws Exception {
        String path = c.path;
        if (c.host.equals("global.api.iheart.com")) {
            if (path.equals("/api/v3/locationConfig")) {
                c.json(Map.of("countryCode", "US", "config", Map.of("apiUrl", BASE, "hostName", "speaker.appliance.example")));
            }
            return;
        }
        if (c.method.equals("POST") && path.equals("/api/v1/account/login")) {
            signIn(c);
            return;
        }
        // what the speaker plays: a station's page lists its stream
        if (path.startsWith("/api/v2/content/liveStations/") || path.startsWith("/api/v2/playlists/custom/")) {
            station(c, path);
            return;
        }
        String profile = sessions.get(String.valueOf(c.header("X-IHR-Session-ID")));
        if (profile == null || !profile.equals(c.header("X-IHR-Profile-ID"))) {
            c.reply(401, "application/json", Json.write(Map.of("error", "not signed in")));
            return;
        }
        String[] p = path.substring(1).split("/");
        List<Map<String, Object>> items = new ArrayList<>();
        if (path.startsWith("/api/v2/profiles/" + profile + "/favorites")) {
            List<String> fav = favorites.get(profile);
            if (p.length == 7) {
                String key = p[5] + "/" + p[6];
                if (c.method.equals("DELETE")) fav.remove(key);
                else if (!fav.contains(key)) fav.add(key);
                c.json(Map.of("ok", true));
                return;
            }
            for (String f : fav) items.add(favorite(f));
        } else if (path.equals("/api/v2/profiles/" + profile + "/recents")) {
            for (String id : recents.get(profile)) {
                items.add(item("libraryId", id, "stationId", id, "trackName", live.get(id)[0], "sourceType", "LR", "searchType", "LR"));
            }
        } else if (path.equals("/api/v2/recs/" + profile)) {
            for (String id : live.keySet()) items.add(item("trackId", id, "trackName", live.get(id)[0], "artistName", live.get(id)[2], "type", "LIVE"));
            for (String id : artists.keySet()) items.add(item("trackId", id, "trackName", artists.get(id) + " Radio", "artistName", artists.get(id), "type", "ARTIST"));
        } else if (path.equals("/api/v2/content/liveGenres")) {
            for (String id : genres.keySet()) items.add(item("trackName", id, "artistName", genres.get(id)));
        } else if (path.equals("/api/v2/content/liveStations")) {
            for (String id : live.keySet()) {
                if (live.get(id)[1].equals(c.param("genre"))) items.add(liveItem(id));
            }
        } else if (path.equals("/api/v2/content/customGenres")) {
            items.add(item("trackName", "c1", "artistName", "Pop"));
        } else if (path.startsWith("/api/v2/content/customGenres/")) {
            for (String id : artists.keySet()) items.add(item("trackId", id, "trackName", artists.get(id), "trackArtist", artists.get(id)));
        } else if (p.length == 5 && path.startsWith("/api/v2/content/artists/") && artists.containsKey(p[4])) {
            c.json(Map.of("id", p[4], "name", artists.get(p[4])));
            return;
        } else if (c.method.equals("POST") && p.length == 6 && path.startsWith("/api/v2/playlists/" + profile + "/ARTIST/")) {
            // a custom station of the artist: its id is the answer
            String id = "cr" + (custom.size() + 1);
            custom.put(id, p[5]);
            c.reply(200, "text/plain", id);
            return;
        } else if (path.equals("/api/v3/search")) {
            search(c, String.valueOf(c.param("type")), String.valueOf(c.param("keywords")).toLowerCase(Locale.ROOT), items);
        } else if (path.startsWith("/api/v3/podcast/")) {
            if (path.endsWith("/episodes") && p.length == 6 && podcasts.containsKey(p[4])) {
                for (int i = 1; i <= 2; i++) {
                    items.add(item("trackId", p[4] + "e" + i, "trackName", podcasts.get(p[4]) + " #" + i, "trackArtist", "Rock 101.5"));
                }
            }
        } else {
            return;
        }
        c.json(Map.of("items", items));
    }

    /** The speaker's sign-in: the test account's email and password give a profile and a session. */
    private void signIn(Call c) throws Exception {
        if (!WebStandIn.USER.equals(c.param("userName")) || !WebStandIn.PASSWORD.equals(c.param("password"))) {
            c.reply(401, "application/json", Json.write(Map.of("error", "wrong email or password")));
            return;
        }
        String profile = "ihr-" + Integer.toHexString(WebStandIn.USER.hashCode());
        String session = "ses-" + (sessions.size() + 1);
        sessions.put(session, profile);
        favorites.putIfAbsent(profile, new ArrayList<>(List.of("LR/1003")));
        recents.putIfAbsent(profile, new ArrayList<>());
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("profile_id", profile);
        a.put("session_id", session);
        a.put("access_token", session);
        a.put("user_name", WebStandIn.USER);
        a.put("country", "US");
        c.json(a);
    }

    /** A live or custom station's page: its name and the stream it plays, as a track; fetched by the speaker. */
    private void station(Call c, String path) throws Exception {
        String id = path.substring(path.lastIndexOf('/') + 1);
        String name;
        String auth = String.valueOf(c.header("Authorization"));
        String profile = sessions.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
        if (path.startsWith("/api/v2/content/liveStations/") && live.containsKey(id)) {
            name = live.get(id)[0];
            if (profile != null) {
                recents.get(profile).remove(id);
                recents.get(profile).add(0, id);
            }
        } else if (path.startsWith("/api/v2/playlists/custom/ARTIST/") && artists.containsKey(id)) {
            name = artists.get(id) + " Radio";
        } else {
            return;
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("id", id);
        page.put("name", name);
        page.put("description", live.containsKey(id) ? live.get(id)[2] : "");
        page.put("items", List.of(Map.of("type", "track", "id", id, "title", name, "url", BASE + "/stream/" + id)));
        c.json(page);
    }

    private void search(Call c, String type, String words, List<Map<String, Object>> items) {
        if (words.isEmpty()) return;
        if (type.equals("station")) {
            for (String id : live.keySet()) {
                if (live.get(id)[0].toLowerCase(Locale.ROOT).contains(words)) {
                    items.add(item("stationId", id, "stationName", live.get(id)[0], "subtitle", live.get(id)[2]));
                }
            }
        } else if (type.equals("artist")) {
            for (String id : artists.keySet()) {
                if (artists.get(id).toLowerCase(Locale.ROOT).contains(words)) items.add(item("artistId", id, "artistName", artists.get(id)));
            }
        } else if (type.equals("track")) {
            for (String id : songs.keySet()) {
                String[] s = songs.get(id);
                if (s[0].toLowerCase(Locale.ROOT).contains(words)) {
                    items.add(item("trackId", id, "trackName", s[0], "artistId", s[1], "artistName", artists.get(s[1])));
                }
            }
        } else if (type.equals("podcast")) {
            for (String id : podcasts.keySet()) {
                if (podcasts.get(id).toLowerCase(Locale.ROOT).contains(words)) items.add(item("podcastId", id, "title", podcasts.get(id), "author", "Rock 101.5"));
            }
        }
    }

    private Map<String, Object> favorite(String key) {
        String type = key.substring(0, 2);
        String id = key.substring(3);
        if (type.equals("LR")) {
            return item("libraryId", id, "trackName", live.containsKey(id) ? live.get(id)[0] : id, "sourceType", "LR", "searchType", "LR",
                "trackArtist", live.containsKey(id) ? live.get(id)[2] : "");
        }
        String artist = custom.getOrDefault(id, "");
        return item("libraryId", id, "trackName", artists.getOrDefault(artist, id) + " Radio", "sourceType", type,
            "searchType", "ARTIST", "artistId", artist, "trackArtist", artists.getOrDefault(artist, ""));
    }

    private Map<String, Object> liveItem(String id) {
        return item("trackId", id, "trackName", live.get(id)[0], "subtitle", live.get(id)[2], "description", live.get(id)[2]);
    }

    private static Map<String, Object> item(String... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
