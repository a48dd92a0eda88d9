// Part of the web stand-in (WebStandIn): Baidu's OAuth 2.0 sign-in, as the app signs a speaker's DuerOS voice assistant
// in. openapi.baidu.com/oauth/2.0/authorize shows the sign-in form of a client; its POST checks the account
// (WebStandIn.USER / PASSWORD; a wrong password shows the form again with a message) and sends the browser to the
// client's redirect_uri with a code. POST /oauth/2.0/token takes that code once (grant_type authorization_code, the
// same client and redirect_uri, a client secret) for an access and a refresh token.
package standin.web;

import java.util.LinkedHashMap;
import java.util.Map;

final class BaiduOAuth extends Service {
    /** Code -> what it was given for: client_id, redirect_uri. */
    private final Map<String, Map<String, String>> codes = new LinkedHashMap<>();

    BaiduOAuth() {
        super("openapi.baidu.com");
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.path.equals("/oauth/2.0/authorize") && c.method.equals("GET")) {
            c.reply(200, "text/html; charset=utf-8", form(c, ""));
        } else if (c.path.equals("/oauth/2.0/authorize")) {
            if (!WebStandIn.USER.equals(c.param("username")) || !WebStandIn.PASSWORD.equals(c.param("password"))) {
                c.reply(200, "text/html; charset=utf-8", form(c, "The account or password is wrong"));
                return;
            }
            String code = "bdcode" + Long.toHexString(Double.doubleToLongBits(Math.random()));
            codes.put(code, Map.of("client_id", String.valueOf(c.param("client_id")),
                "redirect_uri", String.valueOf(c.param("redirect_uri"))));
            String to = c.param("redirect_uri") + (c.param("redirect_uri").contains("?") ? "&" : "?") + "code=" + code;
            c.x.getResponseHeaders().set("Location", to);
            c.reply(302, "text/plain", "");
        } else if (c.path.equals("/oauth/2.0/token") && "authorization_code".equals(c.param("grant_type"))) {
            Map<String, String> given = codes.remove(String.valueOf(c.param("code")));
            if (given == null || !given.get("client_id").equals(c.param("client_id"))
                || !given.get("redirect_uri").equals(c.param("redirect_uri")) || c.param("client_secret") == null) {
                c.reply(400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid authorization code\"}");
                return;
            }
            String access = "bdtoken." + Long.toHexString(Double.doubleToLongBits(Math.random()));
            c.json(Map.of("access_token", access, "refresh_token", "bdrefresh." + Long.toHexString(access.hashCode()),
                "expires_in", 2592000, "scope", "basic"));
        }
    }

    /** The sign-in form, the client's fields kept hidden. */
    private static String form(Call c, String message) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>Baidu Sign-In</title></head><body>"
            + "<h1>Sign in</h1><p>" + message + "</p><form method=\"post\" action=\"/oauth/2.0/authorize\">");
        for (String k : new String[]{"client_id", "response_type", "redirect_uri"}) {
            sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                .append(String.valueOf(c.param(k)).replace("\"", "&quot;")).append("\">");
        }
        return sb.append("<input name=\"username\"><input name=\"password\" type=\"password\">")
            .append("<button type=\"submit\">Sign in</button></form></body></html>").toString();
    }
}
