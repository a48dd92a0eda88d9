// Part of the web stand-in (WebStandIn): the vendor cloud's beta firmware programmes (api.cloud.example/prod,
// api-test.cloud.example/dev; client ApiRequest.checkBetaList, joinBeta, removeBetaByDevice). Its state is the
// programmes (projectGroupId -> the product (mcuName) and beta version) and the speakers (uuid) that joined each.
// POST ota/betaList {"uuid","mcuName"} lists the programmes of the product, include 1 where the speaker is in;
// ota/joinBeta and ota/removeBeta {"uuid","projectGroupId"} put it in and take it out.
// POST ota/plan {"projectGroupId","mcuName","versionNumber"} opens a programme.
package standin.web;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class VendorBeta extends Service {
    private final Map<String, Map<?, ?>> plans = new LinkedHashMap<>();
    private final Map<String, Set<String>> members = new LinkedHashMap<>();

    VendorBeta() {
        super("api.cloud.example", "api-test.cloud.example");
    }

    @Override
    void handle(Call c) throws Exception {
        if (!c.method.equals("POST") || !c.path.matches("/(prod|dev)/ota/(plan|betaList|joinBeta|removeBeta)")) return;
        Map<?, ?> body = (Map<?, ?>) c.json();
        String uuid = String.valueOf(body.get("uuid")), plan = String.valueOf(body.get("projectGroupId"));
        if (c.path.endsWith("/plan")) {
            plans.put(plan, body);
        } else if (c.path.endsWith("/betaList")) {
            List<Object> result = new ArrayList<>();
            for (Map.Entry<String, Map<?, ?>> p : plans.entrySet()) {
                if (!p.getValue().get("mcuName").equals(body.get("mcuName"))) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("projectGroupId", p.getKey());
                r.put("versionNumber", p.getValue().get("versionNumber"));
                r.put("include", members.getOrDefault(p.getKey(), Set.of()).contains(uuid) ? 1 : 0);
                result.add(r);
            }
            c.json(Map.of("code", 0, "result", result));
            return;
        } else if (!plans.containsKey(plan)) {
            c.json(Map.of("code", 1, "message", "no programme " + plan));
            return;
        } else if (c.path.endsWith("/joinBeta")) {
            members.computeIfAbsent(plan, k -> new HashSet<>()).add(uuid);
        } else {
            members.getOrDefault(plan, new HashSet<>()).remove(uuid);
        }
        c.json(Map.of("code", 0, "message", "success"));
    }
}
