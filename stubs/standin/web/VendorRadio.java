// Part of the web stand-in (WebStandIn): the vendor's internet radio (radio.cloud.example; client radioapi.RadioApi,
// the Browse tab's Zentalia Radio page). Its state is the stations it offers. GET /playlist (with the app's token,
// region, language and platform) answers the list as the app's ZentaliaRadioPlayList reads it: a title and, per
// station, trackId, trackName, trackArtist, trackImage and trackUrl, the stream the speaker plays.
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VendorRadio extends Service {
    /** Stations by id: name and description. */
    private final Map<String, String[]> stations = new LinkedHashMap<>();

    VendorRadio() {
        super("radio.cloud.example");
        stations.put("zr1", new String[] {"Coastal Chill", "Downtempo by the sea"});
        stations.put("zr2", new String[] {"Morning Classics", "Symphonies to wake to"});
    }

    @Override
    void handle(Call c) throws Exception {
        if (!c.path.equals("/playlist")) return;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String[]> s : stations.entrySet()) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("trackId", s.getKey());
            e.put("trackName", s.getValue()[0]);
            e.put("trackArtist", s.getValue()[1]);
            e.put("trackImage", "https://radio.cloud.example/logo/" + s.getKey() + ".png");
            e.put("trackUrl", "https://radio.cloud.example/stream/" + s.getKey() + ".mp3");
            list.add(e);
        }
        c.json(Map.of("title", "Zentalia Radio", "list", list));
    }
}
