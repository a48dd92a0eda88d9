// Part of the web stand-in (WebStandIn): TuneIn (api.radiotime.com), as the app's TuneIn pages read it. Its state is
// the catalogue: stations, each with a genre, and the genres' pages. A page (Header, Items) lists entries; an entry has
// a GuideId, Title, Subtitle and its default action (Behaviors.Default.ActionName): "Play" for a station (Actions.Play,
// whose stream the speaker gets from /profiles/ID/media), "Browse" for a genre (Actions.Browse.Url, its page). Pages:
// /categories/home, /categories/root, /categories/GENRE, /profiles?fullTextSearch=true&query=WORDS (the stations whose
// title, subtitle or genre holds the words) and /profiles/ID/media (the station's stream).
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TuneIn extends Service {
    static final String BASE = "https://api.radiotime.com/";

    /** Stations by guide id (title, subtitle, genre), and the genres' titles by id. */
    private final Map<String, String[]> stations = new LinkedHashMap<>();
    private final Map<String, String> genres = new LinkedHashMap<>();

    TuneIn() {
        super("api.radiotime.com");
        genres.put("jazz", "Jazz");
        genres.put("news", "News & Talk");
        stations.put("s101", new String[] {"Harbor Jazz FM", "Smooth jazz all night", "jazz"});
        stations.put("s102", new String[] {"Blue Note Radio", "Bebop and cool", "jazz"});
        stations.put("s201", new String[] {"City News 24", "News around the clock", "news"});
    }

    @Override
    void handle(Call c) throws Exception {
        String[] p = c.path.substring(1).replaceAll("/$", "").split("/");
        if (p[0].equals("categories") && p.length == 2 && (p[1].equals("home") || p[1].equals("root"))) {
            List<Map<String, Object>> items = new ArrayList<>();
            if (p[1].equals("home")) items.add(station("s101"));
            for (String g : genres.keySet()) items.add(genre(g));
            c.json(page(p[1].equals("home") ? "Home" : "Browse", items));
        } else if (p[0].equals("categories") && p.length == 2 && genres.containsKey(p[1])) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, String[]> s : stations.entrySet()) if (s.getValue()[2].equals(p[1])) items.add(station(s.getKey()));
            c.json(page(genres.get(p[1]), items));
        } else if (p[0].equals("profiles") && p.length == 1 && "true".equals(c.param("fullTextSearch"))) {
            String w = String.valueOf(c.param("query")).toLowerCase(Locale.ROOT);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, String[]> s : stations.entrySet()) {
                String[] v = s.getValue();
                if (!w.isEmpty() && (v[0] + " " + v[1] + " " + genres.get(v[2])).toLowerCase(Locale.ROOT).contains(w)) items.add(station(s.getKey()));
            }
            c.json(page("Search", items));
        } else if (p[0].equals("profiles") && p.length == 3 && p[2].equals("media") && stations.containsKey(p[1])) {
            c.json(Map.of("Items", List.of(Map.of("Url", "https://stream.radiotime.com/" + p[1] + ".mp3", "MediaType", "MP3"))));
        }
    }

    private Map<String, Object> station(String id) {
        String[] s = stations.get(id);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("GuideId", id);
        e.put("Type", "Station");
        e.put("Title", s[0]);
        e.put("Subtitle", s[1]);
        e.put("Image", "https://cdn-radiotime-logos.tunein.com/" + id + "q.png");
        e.put("Actions", Map.of("Play", Map.of("GuideId", id)));
        e.put("Behaviors", Map.of("Default", Map.of("ActionName", "Play")));
        return e;
    }

    private Map<String, Object> genre(String id) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("GuideId", "g-" + id);
        e.put("Type", "Category");
        e.put("Title", genres.get(id));
        e.put("Actions", Map.of("Browse", Map.of("Url", BASE + "categories/" + id)));
        e.put("Behaviors", Map.of("Default", Map.of("ActionName", "Browse")));
        return e;
    }

    private static Map<String, Object> page(String title, List<Map<String, Object>> items) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("Header", Map.of("Title", title));
        p.put("Paging", Map.of("ItemCount", items.size(), "TotalItemCount", items.size()));
        p.put("Items", items);
        return p;
    }
}
