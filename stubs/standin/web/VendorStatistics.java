// Part of the web stand-in (WebStandIn): the vendor's statistics backend (statistics.cloud.example; client
// StatisticManager, which TrackReporter feeds). Its state is the usage and error records the app sent, in the order
// they came. POST /v1/records takes a JSON array of records; GET /v1/records lists those kept, ?module= only those of
// one event (UserBrowse, discoverDevice ...).
package standin.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class VendorStatistics extends Service {
    private final List<Object> records = new ArrayList<>();

    VendorStatistics() {
        super("statistics.cloud.example");
    }

    @Override
    void handle(Call c) throws Exception {
        if (!c.path.equals("/v1/records")) return;
        if (c.method.equals("POST")) {
            Object sent = c.json();
            if (!(sent instanceof List)) {
                c.reply(400, "text/plain", "a JSON array of records");
                return;
            }
            records.addAll((List<?>) sent);
            c.json(Map.of("code", 0, "taken", ((List<?>) sent).size()));
        } else {
            String module = c.param("module");
            List<Object> some = new ArrayList<>();
            for (Object r : records) {
                if (module == null || module.equals(((Map<?, ?>) r).get("module"))) some.add(r);
            }
            c.json(some);
        }
    }
}
