// Part of the web stand-in (WebStandIn): one request and its answer. What the app sent (host, method, path, query,
// form fields urlencoded or multipart, a JSON body, headers), and the replies (text or JSON; a 200 carries an ETag,
// and a request whose If-None-Match gives it gets 304, as a real server answers a conditional GET).
package standin.web;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {
    final HttpExchange x;
    final String method;
    /** The Host header without its port. */
    final String host;
    final String path;
    final Map<String, String> query;
    final byte[] body;
    private Map<String, String> form;
    /** The status answered, 0 until then. */
    int status;

    Call(HttpExchange x) {
        this.x = x;
        method = x.getRequestMethod();
        String h = x.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        path = x.getRequestURI().getPath();
        query = decode(x.getRequestURI().getRawQuery());
        byte[] b;
        try {
            b = x.getRequestBody().readAllBytes();
        } catch (IOException e) {
            b = new byte[0];
        }
        body = b;
    }

    String header(String name) {
        return x.getRequestHeaders().getFirst(name);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body read as JSON: maps, lists, strings, numbers (Double), booleans and null. */
    Object json() {
        return Json.parse(text());
    }

    /** A query parameter, else a form field of the body; null when neither is sent. */
    String param(String name) {
        String v = query.get(name);
        return v != null ? v : form().get(name);
    }

    Map<String, String> form() {
        if (form != null) return form;
        String type = String.valueOf(header("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            form = new LinkedHashMap<>();
            String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
            for (String part : text().split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (end < 0 || !m.find() || m.start() > end) continue;
                form.put(m.group(1), part.substring(end + 4, Math.max(end + 4, part.length() - 2)));
            }
        } else {
            form = type.startsWith("application/x-www-form-urlencoded") ? decode(text()) : Map.of();
        }
        return form;
    }

    static Map<String, String> decode(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    void json(Object value) throws IOException {
        reply(200, "application/json; charset=utf-8", Json.write(value));
    }

    void reply(int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        if (status == 200) {
            String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(b)) + "\"";
            x.getResponseHeaders().set("ETag", etag);
            if (etag.equals(header("If-None-Match"))) {
                this.status = 304;
                x.sendResponseHeaders(304, -1);
                return;
            }
        }
        this.status = status;
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }
}
