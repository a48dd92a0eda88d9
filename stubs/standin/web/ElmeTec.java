// Part of the web stand-in (WebStandIn): the Calm Radio web API (api.elmetec.com, elmetec.com; client ElmeTecApi).
// Its state is the channel catalogue, each channel filed under a category id. It answers /v2/channels.json, the whole
// catalogue as ElmeTecChannels reads it, which LPMSElmeTecManager.init loads at every start.
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ElmeTec extends Service {
    private final List<Map<String, Object>> channels = new ArrayList<>();

    ElmeTec() {
        super("api.elmetec.com", "elmetec.com");
        channel(101, 11, "Solo Piano", "Quiet piano pieces", false);
        channel(102, 11, "Classical Guitar", "Nylon strings, slow", true);
        channel(201, 21, "Rain", "Rain on a roof", false);
        channel(202, 21, "Ocean Waves", "Surf at night", true);
    }

    private void channel(int id, int category, String title, String description, boolean premium) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("category", category);
        c.put("title", title);
        c.put("description", description);
        c.put("premium", premium);
        channels.add(c);
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.path.equals("/v2/channels.json")) c.json(Map.of("channels", channels));
    }
}
