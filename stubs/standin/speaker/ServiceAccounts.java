// Part of the stand-in speaker (SpeakerStandIn): the music service accounts it signs in to and plays from. The
// speaker, not the app, holds a service's session: the app asks it for the user info (play-queue GetUserInfo), hands
// it the user's name and password (UserLogin) or the code of the service's web sign-in (UserLogin, or the HTTP API's
// tidallogin:oauthcode=), and the speaker signs in at the service (the web stand-in's Deezer and TIDAL), then reports
// the account with its tokens encrypted with its uuid, as the app's ToastUtils2 decrypts them. A play queue of a
// service's page (its SearchUrl, no tracks) is loaded from the service with the account's token when it is played.
package standin.speaker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.web.Json;

final class ServiceAccounts {
    /** The app's package name: with the speaker's uuid, the key of what the two hand each other encrypted. */
    static final String APP = "com.galsaza.AudioPro";
    static final String TIDAL_CLIENT = "standin-speaker";
    static final String TIDAL_REDIRECT = "com.galsaza.audiopro://tidal";
    static final String VELTABEX_CLIENT = "standin-speaker-v"; // music services
    static final String VELTABEX_REDIRECT = "com.galsaza.audiopro://veltabex";

    /** The uuid the speaker reports in its status. */
    private final String uuid;
    /** By account ("Deezer", "Tidal", "Prime"): what the service answered at sign-in. */
    private final Map<String, Map<String, String>> signedIn = new LinkedHashMap<>();

    ServiceAccounts(String uuid) {
        this.uuid = uuid;
    }

    /** Deezer and the Deezer2 of newer pages are one account. */
    private static String account(String service) {
        return service.startsWith("Deezer") ? "Deezer" : service;
    }

    /** GetUserInfo's Result: the account, or msg "not login". */
    synchronized String userInfo(String service) {
        Map<String, String> a = signedIn.get(account(service));
        StringBuilder sb = new StringBuilder("{\"msg\":\"").append(a == null ? "not login" : "Auto_Define").append('"');
        if (account(service).equals("Tidal")) {
            field(sb, "clientId", TIDAL_CLIENT);
            field(sb, "redirectUri", TIDAL_REDIRECT);
        } else if (service.equals("Veltabex")) { // music services: the client of Veltabex's web sign-in
            field(sb, "clientId", VELTABEX_CLIENT);
            field(sb, "redirectUrl", VELTABEX_REDIRECT);
        }
        if (a != null) {
            field(sb, "userId", a.get("user_id"));
            field(sb, "userName", a.get("user_name"));
            field(sb, "username", a.get("user_name"));
            field(sb, "user_name", a.get("user_name"));
            field(sb, "countryCode", a.get("country"));
            // the radio service's (jalsaLin) session goes to the app encrypted, with its profile
            field(sb, "sessionId", service.equals("jalsaLin") ? crypt(Cipher.ENCRYPT_MODE, a.get("session_id")) : a.get("session_id"));
            field(sb, "profileId", a.get("profile_id"));
            field(sb, "country", a.get("country"));
            field(sb, "list_url", a.get("home"));
            field(sb, "access_token", a.get("access_token"));
            // Amazon Music's and Torraria's tokens go to the app as they are (their pages use them so), the others' encrypted
            field(sb, "accessToken", service.equals("Prime") || service.equals("Rhapsody") ? a.get("access_token")
                : crypt(Cipher.ENCRYPT_MODE, a.get("access_token")));
            field(sb, "refreshToken", crypt(Cipher.ENCRYPT_MODE, a.get("refresh_token")));
        }
        return sb.append('}').toString();
    }

    /**
     * UserLogin: Deezer with the user's name and password, TIDAL with a sign-in code (each encrypted with the uuid), Amazon
     * Music with the name and password as typed.
     * Returns the user info, or null when the service refused (the action fails).
     */
    synchronized String login(String service, String user, String password, String code) {
        Map<String, String> a;
        if (account(service).equals("Deezer")) {
            a = post("https://api.deezer.com/auth", "username=" + enc(user) + "&password="
                + enc(crypt(Cipher.DECRYPT_MODE, password)));
        } else if (account(service).equals("Tidal")) {
            a = post("https://login.tidal.com/oauth2/token", "grant_type=authorization_code&code="
                + enc(crypt(Cipher.DECRYPT_MODE, code)) + "&client_id=" + TIDAL_CLIENT + "&redirect_uri=" + enc(TIDAL_REDIRECT));
        } else if (service.equals("Prime")) { // Amazon Music: the name and password as the user typed them
            a = post("https://api.amazon.com/auth/o2/token", "grant_type=password&username=" + enc(user) + "&password=" + enc(password));
        } else if (service.equals("jalsaLin")) { // the radio service: the email, and the password encrypted with the uuid
            a = post("https://api.iheart.com/api/v1/account/login", "userName=" + enc(user) + "&password="
                + enc(crypt(Cipher.DECRYPT_MODE, password)));
        } else if (service.equals("Veltabex")) { // music services: the web sign-in's code, as JSON with its client
            Map<?, ?> extra = (Map<?, ?>) Json.parse(code == null || code.isEmpty() ? "{}" : code);
            a = post("https://www.veltabex.com/api.json/0.2/oauth2/token", "code=" + enc(crypt(Cipher.DECRYPT_MODE,
                String.valueOf(extra.get("code")))) + "&client_id=" + enc(String.valueOf(extra.get("client_id"))));
        } else if (service.equals("Rhapsody")) { // music services: Torraria, the name and password as typed
            a = post("https://api.torraria.com/oauth/token", "grant_type=password&username=" + enc(user) + "&password=" + enc(password));
        } else {
            return null;
        }
        if (a == null) return null;
        signedIn.put(account(service), a);
        return userInfo(service);
    }

    synchronized void logout(String service) {
        signedIn.remove(account(service));
    }

    /**
     * The tracks of a service's page (a queue's SearchUrl), as the queue's Track entries (URL, Metadata), loaded with
     * the account of the queue's source; empty when it is no such page.
     */
    java.util.List<String> tracks(String source, String searchUrl) {
        java.util.List<String> tracks = new java.util.ArrayList<>();
        Map<String, String> a;
        synchronized (this) {
            a = signedIn.get(account(source));
        }
        if (a == null || searchUrl.isEmpty()) return tracks;
        Object page = get(searchUrl, a.get("access_token"));
        // a page lists its entries as items (TIDAL's search as top hits); TIDAL wraps a play list's entry as its item
        Object items = page instanceof Map ? ((Map<?, ?>) page).get(((Map<?, ?>) page).containsKey("topHits") ? "topHits"
            : ((Map<?, ?>) page).containsKey("tracks") ? "tracks" : "items") : null; // Torraria lists them as tracks
        if (items instanceof Map) items = ((Map<?, ?>) items).get("items"); // Veltabex: each kind as {items, total}
        for (Object o : items instanceof java.util.List ? (java.util.List<?>) items : java.util.List.of()) {
            Map<?, ?> t = (Map<?, ?>) o;
            if (t.get("item") instanceof Map) t = (Map<?, ?>) t.get("item");
            else if (t.get("value") instanceof Map) t = (Map<?, ?>) t.get("value");
            if (!"track".equals(t.get("type")) && !(t.get("album") instanceof Map && t.containsKey("duration"))) continue;
            // where the speaker streams it from, and what it shows of it
            tracks.add("<URL>" + SpeakerStandIn.xml(String.valueOf(t.get("url"))) + "</URL><Metadata>" + SpeakerStandIn.xml(
                "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<item id=\"" + t.get("id") + "\"><dc:title>" + SpeakerStandIn.xml(String.valueOf(t.get("title")))
                + "</dc:title></item></DIDL-Lite>") + "</Metadata>");
        }
        return tracks;
    }

    private static void field(StringBuilder sb, String name, String value) {
        if (value != null) sb.append(",\"").append(name).append("\":\"").append(value.replace("\"", "\\\"")).append('"');
    }

    /** AES of the text with the key the app derives from this speaker's uuid (ToastUtils2), Base64. */
    private String crypt(int mode, String text) {
        if (text == null || text.isEmpty()) return text;
        try {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((uuid + APP).getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** The service's JSON answer to a form post, its top fields as text (an object's fields too); null unless 200. */
    private static Map<String, String> post(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) return null;
            Map<String, String> fields = new LinkedHashMap<>();
            flatten((Map<?, ?>) Json.parse(read(c.getInputStream())), fields);
            return fields;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void flatten(Map<?, ?> json, Map<String, String> into) {
        for (Map.Entry<?, ?> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map) flatten((Map<?, ?>) v, into);
            else if (v instanceof Double && (Double) v == Math.rint((Double) v)) into.putIfAbsent(e.getKey().toString(), String.valueOf(((Double) v).longValue()));
            else if (v != null) into.putIfAbsent(e.getKey().toString(), v.toString());
        }
    }

    private static Object get(String url, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            return c.getResponseCode() == 200 ? Json.parse(read(c.getInputStream())) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
