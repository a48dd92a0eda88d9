// Part of the web stand-in (WebStandIn): the vendor's firmware update cloud (ota.cloud.example, ota-test.cloud.example;
// client ApiRequest.checkDeviceFwVersion). Its state is the newest firmware it offers per product (mcuName), with
// its release notes. POST /checkFwVersion takes the app's encrypted JSON array of speakers (CloudCipher: AES/ECB,
// Base64, under the app secret of project_config.json, which this app leaves empty) and answers, encrypted the same
// way, one result per speaker: newOta "yes" and the newest version when that is above the speaker's fwVersion.
// POST /release {"mcuName","version","releaseNotes"} makes a version the newest one of its product.
package standin.web;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class VendorOta extends Service {
    private static final String APP_SECRET = "";
    private final Map<String, Map<?, ?>> releases = new HashMap<>();

    VendorOta() {
        super("ota.cloud.example", "ota-test.cloud.example");
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.path.equals("/release") && c.method.equals("POST")) {
            Map<?, ?> release = (Map<?, ?>) c.json();
            releases.put(String.valueOf(release.get("mcuName")), release);
            c.json(Map.of("code", 0));
        } else if (c.path.equals("/checkFwVersion")) {
            List<Object> results = new ArrayList<>();
            for (Object o : (List<?>) Json.parse(aes(Cipher.DECRYPT_MODE, c.text()))) {
                Map<?, ?> speaker = (Map<?, ?>) o;
                Map<?, ?> newest = releases.get(String.valueOf(speaker.get("mcuName")));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("code", 0);
                boolean newer = newest != null && compare(String.valueOf(newest.get("version")), String.valueOf(speaker.get("fwVersion"))) > 0;
                r.put("newOta", newer ? "yes" : "no");
                if (newer) {
                    r.put("version", newest.get("version"));
                    r.put("releaseNotes", newest.get("releaseNotes"));
                    r.put("domain", "https://" + c.host);
                    r.put("imgList", List.of());
                }
                results.add(r);
            }
            c.reply(200, "text/plain", aes(Cipher.ENCRYPT_MODE, Json.write(Map.of("code", 0, "message", "success", "result", results))));
        }
    }

    /** Dotted versions compared number by number; a part that is no number counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String aes(int mode, String text) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(APP_SECRET.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }
}
