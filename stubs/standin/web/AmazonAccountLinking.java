// Part of the web stand-in (WebStandIn): Amazon's sign-in (Login with Amazon) and Alexa's skill enablement, as the app
// links a speaker's Alexa skill to the vendor account. www.amazon.com/ap/oa shows the sign-in form of a client; its
// POST /ap/signin checks the account (WebStandIn.USER / PASSWORD; a wrong password shows the form again with a
// message) and sends the browser to the client's redirect_uri with a code and the scope. api.amazon.com/auth/o2/token
// takes that code once (grant_type authorization_code, the same client and redirect_uri) for an access and refresh
// token; other grants are left to the other services of the host. api.amazonalexa.com names its API hosts
// (/v1/alexaApiEndpoint) and enables a skill for the user of a token (POST /v1/users/~current/skills/ID/enablement, the
// vendor account's auth code in accountLinkRequest), LINKED and ENABLED. GET /standin/skills lists what it enabled.
package standin.web;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AmazonAccountLinking extends Service {
    /** Code -> what it was given for: client_id, redirect_uri, user. */
    private final Map<String, Map<String, String>> codes = new LinkedHashMap<>();
    /** Access token -> user. */
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<Map<String, Object>> enabled = new ArrayList<>();

    AmazonAccountLinking() {
        super("www.amazon.com", "api.amazon.com", "api.amazonalexa.com");
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.host.equals("www.amazon.com")) {
            signIn(c);
        } else if (c.host.equals("api.amazon.com")) {
            if (c.path.equals("/auth/o2/token") && "authorization_code".equals(c.param("grant_type"))) token(c);
        } else if (c.path.equals("/standin/skills")) {
            c.json(enabled);
        } else {
            alexa(c);
        }
    }

    private void signIn(Call c) throws Exception {
        if (c.path.equals("/ap/oa")) {
            c.reply(200, "text/html; charset=utf-8", form(c, ""));
        } else if (c.path.equals("/ap/signin") && c.method.equals("POST")) {
            if (!WebStandIn.USER.equals(c.param("email")) || !WebStandIn.PASSWORD.equals(c.param("password"))) {
                c.reply(200, "text/html; charset=utf-8", form(c, "Your password is incorrect"));
                return;
            }
            String code = "ANcode" + Long.toHexString(Double.doubleToLongBits(Math.random()));
            codes.put(code, Map.of("client_id", String.valueOf(c.param("client_id")),
                "redirect_uri", String.valueOf(c.param("redirect_uri")), "user", WebStandIn.USER));
            String to = c.param("redirect_uri") + (c.param("redirect_uri").contains("?") ? "&" : "?") + "code=" + code
                + "&scope=" + URLEncoder.encode(String.valueOf(c.param("scope")), StandardCharsets.UTF_8);
            c.x.getResponseHeaders().set("Location", to);
            c.reply(302, "text/plain", "");
        }
    }

    /** The sign-in form, the client's fields kept hidden. */
    private static String form(Call c, String message) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>Amazon Sign-In</title></head><body>"
            + "<h1>Sign in</h1><p>" + message + "</p><form method=\"post\" action=\"/ap/signin\">");
        for (String k : new String[]{"client_id", "scope", "response_type", "redirect_uri"}) {
            sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                .append(String.valueOf(c.param(k)).replace("\"", "&quot;")).append("\">");
        }
        return sb.append("<input name=\"email\"><input name=\"password\" type=\"password\">")
            .append("<button type=\"submit\">Sign in</button></form></body></html>").toString();
    }

    private void token(Call c) throws Exception {
        Map<String, String> given = codes.remove(String.valueOf(c.param("code")));
        if (given == null || !given.get("client_id").equals(c.param("client_id"))
            || !given.get("redirect_uri").equals(c.param("redirect_uri"))) {
            c.reply(400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"The code is invalid.\"}");
            return;
        }
        String access = "Atza|" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.put(access, given.get("user"));
        c.json(Map.of("access_token", access, "refresh_token", "Atzr|" + Long.toHexString(access.hashCode()),
            "token_type", "bearer", "expires_in", 3600));
    }

    private void alexa(Call c) throws Exception {
        String auth = String.valueOf(c.header("Authorization"));
        String user = tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (user == null) {
            c.reply(401, "application/json", "{\"message\":\"Invalid token\"}");
            return;
        }
        if (c.path.equals("/v1/alexaApiEndpoint")) {
            c.json(Map.of("endpoints", List.of("api.amazonalexa.com")));
        } else if (c.path.matches("/v1/users/~current/skills/[^/]+/enablement") && c.method.equals("POST")) {
            Map<?, ?> in = (Map<?, ?>) c.json();
            Map<?, ?> link = (Map<?, ?>) in.get("accountLinkRequest");
            if (link == null || String.valueOf(link.get("authCode")).isEmpty()) {
                c.reply(400, "application/json", "{\"message\":\"The account link request is missing.\"}");
                return;
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("user", user);
            e.put("skillId", c.path.split("/")[5]);
            e.put("stage", in.get("stage"));
            e.put("authCode", link.get("authCode"));
            e.put("redirectUri", link.get("redirectUri"));
            enabled.add(e);
            c.json(Map.of("skill", Map.of("id", e.get("skillId"), "stage", String.valueOf(in.get("stage"))),
                "user", Map.of("id", user), "accountLink", Map.of("status", "LINKED"), "status", "ENABLED"));
        }
    }
}
