// Part of the web stand-in (WebStandIn): the BralaVio internet radio (uyesee.bralavio.com, its backup
// uyesee2.bralavio.com; client app.telretia.BralaVioService), as the app reads it: XML lists whose Item elements are
// folders (ItemType Dir, Title, UrlDir, UrlDirBackUp) or stations (ItemType Station, StationId, StationName,
// StationUrl, StationDesc, Logo). Its state is the catalogue (stations, each in a genre), the tokens it gave out and
// each token's favourites. Under /setupapp/uyesee/asp/browsexml/: loginXML.asp?token=0 gives a token
// (<EncryptedToken>); loginXML.asp?mac=TOKEN the genres as folders; GenreXML.asp?gid=G&mac=TOKEN a genre's stations;
// Search.asp?search=WORDS&mac=TOKEN the stations whose name, description or genre holds the words; FavXML.asp,
// AddFav.asp?stationid=ID and RemoveFavs.asp?ID=ID (with mac=TOKEN) the favourites (<Display>Added</Display>,
// <Display>Removed</Display>). A mac that is no token it gave out is refused.
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class BralaVio extends Service {
    static final String PATH = "/setupapp/uyesee/asp/browsexml/";

    /** Stations by id (name, description, genre id), the genres' titles by id, the favourites by token. */
    private final Map<Long, String[]> stations = new LinkedHashMap<>();
    private final Map<String, String> genres = new LinkedHashMap<>();
    private final Map<String, Set<Long>> favorites = new LinkedHashMap<>();

    BralaVio() {
        super("uyesee.bralavio.com", "uyesee2.bralavio.com");
        genres.put("1", "Classical");
        genres.put("2", "Rock");
        stations.put(3001L, new String[] {"Baroque Hall", "Harpsichord and strings", "1"});
        stations.put(3002L, new String[] {"Opera Nights", "Arias all evening", "1"});
        stations.put(3101L, new String[] {"Garage Rock Radio", "Loud guitars", "2"});
    }

    @Override
    void handle(Call c) throws Exception {
        if (!c.path.startsWith(PATH)) return;
        String page = c.path.replaceFirst("^" + PATH + "/*", "");
        String mac = c.param("mac");
        if (page.equals("loginXML.asp") && "0".equals(c.param("token"))) {
            String token = "bv-" + (favorites.size() + 1);
            favorites.put(token, new LinkedHashSet<>());
            c.reply(200, "text/xml", "<EncryptedToken>" + token + "</EncryptedToken>");
        } else if (!favorites.containsKey(mac)) {
            c.reply(403, "text/xml", "<Error>unknown mac</Error>");
        } else if (page.equals("loginXML.asp")) {
            StringBuilder items = new StringBuilder();
            for (Map.Entry<String, String> g : genres.entrySet()) {
                String at = "GenreXML.asp?gid=" + g.getKey();
                items.append("<Item><ItemType>Dir</ItemType><Title>").append(esc(g.getValue()))
                    .append("</Title><UrlDir>").append(esc("http://uyesee.bralavio.com" + PATH + at))
                    .append("</UrlDir><UrlDirBackUp>").append(esc("http://uyesee2.bralavio.com" + PATH + at))
                    .append("</UrlDirBackUp></Item>");
            }
            list(c, items);
        } else if (page.equals("GenreXML.asp")) {
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<Long, String[]> s : stations.entrySet()) if (s.getValue()[2].equals(c.param("gid"))) ids.add(s.getKey());
            list(c, stationItems(ids));
        } else if (page.equals("Search.asp")) {
            String w = String.valueOf(c.param("search")).toLowerCase(Locale.ROOT);
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<Long, String[]> s : stations.entrySet()) {
                String[] v = s.getValue();
                if (!w.isEmpty() && (v[0] + " " + v[1] + " " + genres.get(v[2])).toLowerCase(Locale.ROOT).contains(w)) ids.add(s.getKey());
            }
            list(c, stationItems(ids));
        } else if (page.equals("FavXML.asp")) {
            list(c, stationItems(new ArrayList<>(favorites.get(mac))));
        } else if (page.equals("AddFav.asp") && stations.containsKey(id(c.param("stationid")))) {
            favorites.get(mac).add(id(c.param("stationid")));
            c.reply(200, "text/xml", "<Result><Display>Added</Display></Result>");
        } else if (page.equals("RemoveFavs.asp") && favorites.get(mac).remove(id(c.param("ID")))) {
            c.reply(200, "text/xml", "<Result><Display>Removed</Display></Result>");
        }
    }

    private StringBuilder stationItems(List<Long> ids) {
        StringBuilder items = new StringBuilder();
        for (long id : ids) {
            String[] s = stations.get(id);
            items.append("<Item><ItemType>Station</ItemType><StationId>").append(id)
                .append("</StationId><StationName>").append(esc(s[0]))
                .append("</StationName><StationUrl>http://stream.bralavio.com/").append(id)
                .append(".mp3</StationUrl><StationDesc>").append(esc(s[1]))
                .append("</StationDesc><Logo>http://uyesee.bralavio.com/logo/").append(id).append(".png</Logo></Item>");
        }
        return items;
    }

    private static void list(Call c, CharSequence items) throws Exception {
        c.reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListOfItems>" + items + "</ListOfItems>");
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
