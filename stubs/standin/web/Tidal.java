// Part of the web stand-in (WebStandIn): TIDAL, its web sign-in (login.tidal.com) and its catalogue API (api.tidal.com
// /v1), as the app's TIDAL pages and the speaker use them. Its state is the catalogue (artists, albums with their
// tracks, play lists), the sign-in codes it gave and the tokens they were exchanged for. The sign-in: the browser opens
// GET /authorize (a form), posts the user's name and password to it and is sent on to the redirect URI with a code
// (the state passed through); the speaker exchanges the code at POST /oauth2/token for a token and the account. Every
// /v1 page then wants "Authorization: Bearer TOKEN": the featured categories (/v1/featured, then
// /v1/featured/PATH/playlists|albums|tracks), /v1/albums/ID(/tracks), /v1/playlists/UUID(/items), /v1/tracks/ID,
// /v1/artists/ID(/albums, /bio), /v1/sessions and /v1/search/top-hits/ (the entries whose title or artist holds the
// words), as pages (limit, offset, totalNumberOfItems, items); the user's play lists
// (/v1/users/ID/playlistsAndFavoritePlaylists), to which POST /v1/playlists/UUID/items adds tracks.
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Tidal extends Service {
    static final String API = "https://api.tidal.com/v1/";

    private final Map<String, Map<String, Object>> artists = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> albums = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> tracks = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> playlists = new LinkedHashMap<>();
    /** Track ids of each album and play list. */
    private final Map<String, List<String>> trackIds = new LinkedHashMap<>();
    /** Sign-in codes not yet exchanged, and tokens given, to the user's name. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    /** The user's own play lists (the play view's more menu adds the track playing to one). */
    private final Map<String, Map<String, Object>> userPlaylists = new LinkedHashMap<>();

    Tidal() {
        super("login.tidal.com", "api.tidal.com");
        artist("11", "Lena Vale");
        artist("12", "Harbor Lights");
        album("101", "Blue Hour", "11", "1001", "Quiet Tide", "1002", "Salt and Glass", "1003", "Lantern");
        album("102", "Night Ferry", "12", "1004", "Crossing", "1005", "Dockside Waltz");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("uuid", "pl-7a1");
        p.put("title", "Evening Calm");
        p.put("type", "EDITORIAL");
        p.put("numberOfTracks", 3);
        p.put("squareImage", "5e1f-77aa");
        p.put("creator", Map.of("name", "TIDAL"));
        playlists.put("pl-7a1", p);
        trackIds.put("pl-7a1", List.of("1005", "1001", "1003"));
        // the user's play list
        Map<String, Object> mine = new LinkedHashMap<>();
        mine.put("uuid", "pl-u01");
        mine.put("title", "Road Trip");
        mine.put("type", "USER");
        mine.put("numberOfTracks", 1);
        mine.put("creator", Map.of("id", 5001));
        userPlaylists.put("pl-u01", mine);
        trackIds.put("pl-u01", new ArrayList<>(List.of("1001")));
    }

    private void artist(String id, String name) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("name", name);
        a.put("picture", "a0" + id + "-0000");
        artists.put(id, a);
    }

    /** An album of the artist and its tracks (id, title pairs). */
    private void album(String id, String title, String artist, String... t) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("title", title);
        a.put("cover", "c0" + id + "-0000");
        a.put("numberOfTracks", t.length / 2);
        a.put("releaseDate", "2024-05-01");
        a.put("artist", artists.get(artist));
        a.put("artists", List.of(artists.get(artist)));
        albums.put(id, a);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < t.length; i += 2) {
            Map<String, Object> track = new LinkedHashMap<>();
            track.put("id", t[i]);
            track.put("title", t[i + 1]);
            track.put("duration", 200 + 15 * i);
            track.put("allowStreaming", true);
            track.put("trackNumber", i / 2 + 1);
            track.put("album", Map.of("id", id, "title", title, "cover", a.get("cover")));
            track.put("artist", artists.get(artist));
            track.put("artists", List.of(artists.get(artist)));
            // where the speaker streams it from
            track.put("url", API + "tracks/" + t[i]);
            tracks.put(t[i], track);
            ids.add(t[i]);
        }
        trackIds.put(id, ids);
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.host.equals("login.tidal.com")) {
            signIn(c);
            return;
        }
        String auth = String.valueOf(c.header("Authorization"));
        if (!tokens.containsKey(auth.startsWith("Bearer ") ? auth.substring(7) : "")) {
            c.reply(401, "application/json", Json.write(Map.of("status", 401, "userMessage", "no valid token")));
            return;
        }
        String[] p = c.path.replaceFirst("^/v1/", "").replaceAll("/$", "").split("/");
        int offset = number(c.param("offset"), 0);
        int limit = number(c.param("limit"), 50);
        if (p[0].equals("featured") && p.length == 1) {
            Map<String, Object> cat = new LinkedHashMap<>();
            cat.put("name", "New");
            cat.put("path", "new");
            cat.put("hasPlaylists", true);
            cat.put("hasAlbums", true);
            cat.put("hasTracks", true);
            c.json(List.of(cat));
        } else if (p[0].equals("featured") && p.length == 3 && p[1].equals("new")) {
            if (p[2].equals("playlists")) c.json(page(new ArrayList<>(playlists.values()), offset, limit));
            else if (p[2].equals("albums")) c.json(page(new ArrayList<>(albums.values()), offset, limit));
            else if (p[2].equals("tracks")) c.json(page(new ArrayList<>(tracks.values()), offset, limit));
        } else if (p[0].equals("albums") && albums.containsKey(p[1])) {
            c.json(p.length == 2 ? albums.get(p[1]) : page(tracksOf(p[1], false), offset, limit));
        } else if (p[0].equals("users") && p.length == 3 && p[2].equals("playlistsAndFavoritePlaylists")) {
            List<Map<String, Object>> mine = new ArrayList<>(); // the user's play lists
            for (Map<String, Object> pl : userPlaylists.values()) mine.add(Map.of("type", "USER_CREATED", "playlist", pl));
            c.json(page(mine, offset, limit));
        } else if (p[0].equals("playlists") && userPlaylists.containsKey(p[1]) && c.method.equals("POST")) {
            addToPlaylist(c, p[1]);
        } else if (p[0].equals("playlists") && (playlists.containsKey(p[1]) || userPlaylists.containsKey(p[1]))) {
            Map<String, Object> pl = playlists.containsKey(p[1]) ? playlists.get(p[1]) : userPlaylists.get(p[1]);
            c.json(p.length == 2 ? pl : page(tracksOf(p[1], true), offset, limit));
        } else if (p[0].equals("tracks") && p.length == 2 && tracks.containsKey(p[1])) {
            c.json(tracks.get(p[1]));
        } else if (p[0].equals("artists") && p.length >= 2 && artists.containsKey(p[1])) {
            if (p.length == 2) {
                c.json(artists.get(p[1]));
            } else if (p[2].equals("bio")) {
                c.json(Map.of("text", artists.get(p[1]).get("name") + " makes quiet music."));
            } else if (p[2].equals("albums")) {
                List<Map<String, Object>> of = new ArrayList<>();
                for (Map<String, Object> a : albums.values()) if (a.get("artist") == artists.get(p[1])) of.add(a);
                c.json(page(of, offset, limit));
            }
        } else if (p[0].equals("sessions")) {
            c.json(Map.of("userId", 5001, "countryCode", "US", "sessionId", "tidal-session"));
        } else if (p[0].equals("search")) {
            c.json(search(String.valueOf(c.param("query")).toLowerCase(Locale.ROOT)));
        }
    }

    /** The web sign-in (the browser's form and the redirect with a code) and the speaker's exchange of the code. */
    private void signIn(Call c) throws Exception {
        if (c.path.equals("/authorize") && c.method.equals("GET")) {
            c.reply(200, "text/html; charset=utf-8", form(c, ""));
        } else if (c.path.equals("/authorize") && c.method.equals("POST")) {
            if (!WebStandIn.USER.equals(c.param("username")) || !WebStandIn.PASSWORD.equals(c.param("password"))) {
                c.reply(200, "text/html; charset=utf-8", form(c, "Wrong email or password"));
                return;
            }
            String code = "tc-" + Integer.toHexString(c.param("username").hashCode()) + "-" + (codes.size() + tokens.size() + 1);
            codes.put(code, WebStandIn.USER);
            String to = c.param("redirect_uri");
            c.x.getResponseHeaders().set("Location", to + (to.contains("?") ? "&" : "?") + "code=" + code + "&state="
                + java.net.URLEncoder.encode(String.valueOf(c.param("state")), "UTF-8"));
            c.reply(302, "text/html", "");
        } else if (c.path.equals("/oauth2/token") && c.method.equals("POST")) {
            String user = codes.remove(String.valueOf(c.param("code")));
            if (user == null || !"authorization_code".equals(c.param("grant_type"))) {
                c.reply(400, "application/json", Json.write(Map.of("error", "invalid_grant")));
                return;
            }
            String token = "tt-" + Integer.toHexString(user.hashCode()) + "-" + (tokens.size() + 1);
            tokens.put(token, user);
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("access_token", token);
            a.put("refresh_token", "tr-" + token.substring(3));
            a.put("token_type", "Bearer");
            a.put("user_id", "5001");
            a.put("user_name", user);
            a.put("country", "US");
            a.put("session_id", "tidal-session");
            c.json(a);
        }
    }

    /** The sign-in form, the request's client, redirect and state passed on in hidden fields. */
    private static String form(Call c, String error) {
        StringBuilder sb = new StringBuilder("<html><body><h1>TIDAL</h1><p>").append(error).append("</p>")
            .append("<form method=\"post\" action=\"/authorize\">");
        for (String k : List.of("client_id", "redirect_uri", "state")) {
            sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                .append(String.valueOf(c.param(k)).replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
        }
        return sb.append("<input name=\"username\"><input type=\"password\" name=\"password\"><button>Log in</button>")
            .append("</form></body></html>").toString();
    }

    /** The tracks of an album, or of a play list (each wrapped as its item). */
    /**
     * POST /v1/playlists/UUID/items: the tracks itemIds (comma-separated) go into the user's play list at
     * toIndex, when If-None-Match names the version the app read (the ETag of its first page of items), else 412.
     */
    private void addToPlaylist(Call c, String id) throws Exception {
        List<String> ids = trackIds.get(id);
        byte[] read = Json.write(page(tracksOf(id, true), 0, 50)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (!("\"" + Integer.toHexString(java.util.Arrays.hashCode(read)) + "\"").equals(c.header("If-None-Match"))) {
            c.reply(412, "application/json", Json.write(Map.of("status", 412, "userMessage", "the play list has changed")));
            return;
        }
        int at = Math.min(Math.max(number(c.param("toIndex"), 0), 0), ids.size());
        List<String> added = new ArrayList<>();
        for (String t : String.valueOf(c.param("itemIds")).split(",")) {
            if (tracks.containsKey(t.trim())) added.add(t.trim());
        }
        ids.addAll(at, added);
        userPlaylists.get(id).put("numberOfTracks", ids.size());
        c.json(Map.of("addedItemIds", added));
    }

    private List<Map<String, Object>> tracksOf(String id, boolean wrapped) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String t : trackIds.get(id)) list.add(wrapped ? Map.of("type", "track", "item", tracks.get(t)) : tracks.get(t));
        return list;
    }

    /** Top hits and each kind's entries whose title or artist holds the words. */
    private Map<String, Object> search(String words) {
        Map<String, Object> result = new LinkedHashMap<>();
        List<Map<String, Object>> top = new ArrayList<>();
        Map<String, Map<String, Map<String, Object>>> kinds = new LinkedHashMap<>();
        kinds.put("TRACKS", tracks);
        kinds.put("ALBUMS", albums);
        kinds.put("ARTISTS", artists);
        kinds.put("PLAYLISTS", playlists);
        for (Map.Entry<String, Map<String, Map<String, Object>>> kind : kinds.entrySet()) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> e : kind.getValue().values()) {
                Object artist = e.get("artist") instanceof Map ? ((Map<?, ?>) e.get("artist")).get("name") : "";
                String text = (e.getOrDefault("title", e.get("name")) + " " + artist).toLowerCase(Locale.ROOT);
                if (!words.isEmpty() && text.contains(words)) {
                    found.add(e);
                    top.add(Map.of("type", kind.getKey(), "value", e));
                }
            }
            result.put(kind.getKey().toLowerCase(Locale.ROOT), page(found, 0, 50));
        }
        result.put("topHits", top);
        return result;
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int offset, int limit) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("limit", limit);
        p.put("offset", offset);
        p.put("totalNumberOfItems", all.size());
        p.put("items", all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + Math.max(limit, 0))));
        return p;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
