// Part of the web stand-in (WebStandIn): the Veltabex catalogue (www.veltabex.com; clients VeltabexApi,
// VeltabexApiUrls), its web sign-in and its API (/api.json/0.2), as the app's Veltabex pages and the speaker use them.
// Its state is the catalogue (artists, albums with their tracks), the sign-in codes it gave and the tokens they were
// exchanged for. The sign-in: the browser opens GET /signin/oauth2 (a form), posts the user's name and password to it
// and is sent on to the redirect URI with a code (code_autorisation); the speaker exchanges the code at
// POST /api.json/0.2/oauth2/token for a token and the account. The API then wants the token (X-User-Auth-Token, or
// "Authorization: Bearer" from the speaker): catalog/search and track/search (the entries whose title or artist holds
// the query, each kind as {items, total}), album/get (an album with its tracks) and track/get; a track's url is where
// the speaker streams it from.
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Veltabex extends Service {
    static final String API = "https://www.veltabex.com/api.json/0.2/";

    private final Map<String, Map<String, Object>> albums = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> tracks = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> artists = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();

    Veltabex() {
        super("www.veltabex.com");
        album("a31", "Études in Blue", "r7", "Clara Weiss", "t311", "Étude No. 1", "t312", "Moonlit Étude");
        album("a32", "River Songs", "r8", "Tomas Berg", "t321", "Riverbank", "t322", "Delta Night");
    }

    private void album(String id, String title, String artistId, String artistName, String... t) {
        Map<String, Object> artist = Map.of("id", artistId, "name", artistName);
        artists.put(artistId, artist);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("title", title);
        a.put("artist", artist);
        a.put("tracks_count", t.length / 2);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < t.length; i += 2) {
            Map<String, Object> track = new LinkedHashMap<>();
            track.put("id", t[i]);
            track.put("type", "track");
            track.put("title", t[i + 1]);
            track.put("duration", 240 + 10 * i);
            track.put("performer", artist);
            track.put("album", Map.of("id", id, "title", title));
            track.put("url", API + "track/getFileUrl?track_id=" + t[i]);
            tracks.put(t[i], track);
            list.add(track);
        }
        a.put("tracks", Map.of("items", list, "total", list.size()));
        albums.put(id, a);
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.path.equals("/signin/oauth2") && c.method.equals("GET")) {
            c.reply(200, "text/html; charset=utf-8", form(c, ""));
        } else if (c.path.equals("/signin/oauth2")) {
            if (!WebStandIn.USER.equals(c.param("username")) || !WebStandIn.PASSWORD.equals(c.param("password"))) {
                c.reply(200, "text/html; charset=utf-8", form(c, "Wrong email or password"));
                return;
            }
            String code = "vc-" + Integer.toHexString(c.param("username").hashCode()) + "-" + (codes.size() + tokens.size() + 1);
            codes.put(code, WebStandIn.USER);
            String to = c.param("redirect_uri");
            c.x.getResponseHeaders().set("Location", to + (to.contains("?") ? "&" : "?") + "code_autorisation=" + code);
            c.reply(302, "text/html", "");
        } else if (c.path.equals("/api.json/0.2/oauth2/token")) {
            String user = codes.remove(String.valueOf(c.param("code")));
            if (user == null) {
                c.reply(400, "application/json", Json.write(Map.of("status", "error", "message", "invalid code")));
                return;
            }
            String token = "vt-" + Integer.toHexString(user.hashCode()) + "-" + (tokens.size() + 1);
            tokens.put(token, user);
            c.json(Map.of("access_token", token, "user_id", "9001", "user_name", user));
        } else if (c.path.startsWith("/api.json/0.2/")) {
            String auth = String.valueOf(c.header("Authorization")), token = c.header("X-User-Auth-Token");
            if (!tokens.containsKey(token != null ? token : auth.startsWith("Bearer ") ? auth.substring(7) : "")) {
                c.reply(401, "application/json", Json.write(Map.of("status", "error", "message", "User authentication is required")));
                return;
            }
            String call = c.path.substring(14);
            if (call.equals("catalog/search") || call.equals("track/search")) {
                c.json(search(String.valueOf(c.param("query")).toLowerCase(Locale.ROOT), call.startsWith("track")));
            } else if (call.equals("album/get") && albums.containsKey(c.param("album_id"))) {
                c.json(albums.get(c.param("album_id")));
            } else if (call.equals("track/get") && tracks.containsKey(c.param("track_id"))) {
                c.json(Map.of("tracks", Map.of("items", List.of(tracks.get(c.param("track_id"))), "total", 1)));
            }
        }
    }

    /** The tracks, albums and artists whose title or artist holds the words, each as {items, total}. */
    private Map<String, Object> search(String words, boolean tracksOnly) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("query", words);
        r.put("tracks", found(tracks.values(), words));
        if (tracksOnly) return r;
        r.put("albums", found(albums.values(), words));
        List<Map<String, Object>> a = new ArrayList<>();
        for (Map<String, Object> artist : artists.values()) {
            if (artist.get("name").toString().toLowerCase(Locale.ROOT).contains(words)) a.add(artist);
        }
        r.put("artists", Map.of("items", a, "total", a.size()));
        return r;
    }

    private static Map<String, Object> found(Iterable<Map<String, Object>> entries, String words) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : entries) {
            Map<?, ?> artist = (Map<?, ?>) (e.containsKey("performer") ? e.get("performer") : e.get("artist"));
            if ((e.get("title") + " " + artist.get("name")).toLowerCase(Locale.ROOT).contains(words)) list.add(e);
        }
        return Map.of("items", list, "total", list.size());
    }

    /** The sign-in form, the request's client and redirect passed on in hidden fields. */
    private static String form(Call c, String error) {
        StringBuilder sb = new StringBuilder("<html><body><h1>Veltabex</h1><p>").append(error).append("</p>")
            .append("<form method=\"post\" action=\"/signin/oauth2\">");
        for (String k : List.of("client_id", "redirect_uri")) {
            sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                .append(String.valueOf(c.param(k)).replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
        }
        return sb.append("<input name=\"username\"><input type=\"password\" name=\"password\"><button>Log in</button>")
            .append("</form></body></html>").toString();
    }
}
