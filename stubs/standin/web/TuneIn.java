// Part of the web stand-in (WebStandIn): TuneIn (api.radiotime.com), as the app's TuneIn pages read it. Its state is
// the catalogue: stations, each with a genre, and the genres' pages. A page (Header, Items) lists entries; an entry has
// a GuideId, Title, Subtitle and its default action (Behaviors.Default.ActionName): "Play" for a station (Actions.Play,
// whose stream the speaker gets from /profiles/ID/media), "Browse" for a genre (Actions.Browse.Url, its page). Pages:
// /categories/home, /categories/root, /categories/GENRE, /profiles?fullTextSearch=true&query=WORDS (the stations whose
// title, subtitle or genre holds the words) and /profiles/ID/media (the station's stream). A genre lists programs too,
// "Profile" entries (Actions.Profile.Url): /profiles/ID is the program, whose Pivots.Contents.Url,
// /profiles/ID/contents, lists its episodes (topics), each played from its stream as a station is.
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
    /** Programs by guide id (title, subtitle, genre), and the episodes (topics: id, title) of each. */
    private final Map<String, String[]> programs = new LinkedHashMap<>();
    private final Map<String, String> topics = new LinkedHashMap<>();

    TuneIn() {
        super("api.radiotime.com");
        genres.put("jazz", "Jazz");
        genres.put("news", "News & Talk");
        stations.put("s101", new String[] {"Harbor Jazz FM", "Smooth jazz all night", "jazz"});
        stations.put("s102", new String[] {"Blue Note Radio", "Bebop and cool", "jazz"});
        stations.put("s201", new String[] {"City News 24", "News around the clock", "news"});
        programs.put("p202", new String[] {"Morning Briefing", "The day's news in half an hour", "news"});
        topics.put("t2021", "Monday's Briefing");
        topics.put("t2022", "Tuesday's Briefing");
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
            for (Map.Entry<String, String[]> s : programs.entrySet()) if (s.getValue()[2].equals(p[1])) items.add(program(s.getKey()));
            c.json(page(genres.get(p[1]), items));
        } else if (p[0].equals("profiles") && p.length == 2 && programs.containsKey(p[1])) {
            // a program's profile: the program, whose episodes are at its Contents pivot
            Map<String, Object> item = program(p[1]);
            item.put("Pivots", Map.of("Contents", Map.of("Url", BASE + "profiles/" + p[1] + "/contents")));
            c.json(Map.of("Header", Map.of("Title", programs.get(p[1])[0]), "Item", item));
        } else if (p[0].equals("profiles") && p.length == 3 && p[2].equals("contents") && programs.containsKey(p[1])) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String t : topics.keySet()) if (t.startsWith("t" + p[1].substring(1))) items.add(playable(t, "Topic", topics.get(t), programs.get(p[1])[0]));
            c.json(page(programs.get(p[1])[0], items));
        } else if (p[0].equals("profiles") && p.length == 1 && "true".equals(c.param("fullTextSearch"))) {
            String w = String.valueOf(c.param("query")).toLowerCase(Locale.ROOT);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, String[]> s : stations.entrySet()) {
                String[] v = s.getValue();
                if (!w.isEmpty() && (v[0] + " " + v[1] + " " + genres.get(v[2])).toLowerCase(Locale.ROOT).contains(w)) items.add(station(s.getKey()));
            }
            c.json(page("Search", items));
        } else if (p[0].equals("profiles") && p.length == 3 && p[2].equals("media") && (stations.containsKey(p[1]) || topics.containsKey(p[1]))) {
            c.json(Map.of("Items", List.of(Map.of("Url", "https://stream.radiotime.com/" + p[1] + ".mp3", "MediaType", "MP3"))));
        }
    }

    private Map<String, Object> station(String id) {
        return playable(id, "Station", stations.get(id)[0], stations.get(id)[1]);
    }

    /** A station or an episode (topic): played from its stream. */
    private static Map<String, Object> playable(String id, String type, String title, String subtitle) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("GuideId", id);
        e.put("Type", type);
        e.put("Title", title);
        e.put("Subtitle", subtitle);
        e.put("Image", "https://cdn-radiotime-logos.tunein.com/" + id + "q.png");
        e.put("Actions", Map.of("Play", Map.of("GuideId", id)));
        e.put("Behaviors", Map.of("Default", Map.of("ActionName", "Play")));
        return e;
    }

    /** A program: its profile page opens (Actions.Profile.Url). */
    private Map<String, Object> program(String id) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("GuideId", id);
        e.put("Type", "Program");
        e.put("Title", programs.get(id)[0]);
        e.put("Subtitle", programs.get(id)[1]);
        e.put("Actions", Map.of("Profile", Map.of("Url", BASE + "profiles/" + id)));
        e.put("Behaviors", Map.of("Default", Map.of("ActionName", "Profile")));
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
