// Part of the web stand-in (WebStandIn): the vendor's IoT account cloud (cloudtest.vendor.example, the test host the
// app takes; cloud.vendor.example and cloud-eu.vendor.example, its formal hosts; client IotAccountService). Its state
// is the accounts (name, e-mail, password, confirmed or not), their tokens, the speakers bound to each, and the
// mails it sent (the codes of a sign-up or a password reset). Passwords come RSA-encrypted with the public key the
// app holds (R.string.iot_rsa_key), whose private key is below. The test account WebStandIn.USER / PASSWORD is there
// and confirmed; sign-in refuses a wrong password. GET /standin/accounts and /standin/mail?to= show what it keeps.
package standin.web;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

final class VendorIotCloud extends Service {
    /** The private half of the key pair whose public half is the app's iot_rsa_key. */
    private static final String RSA_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMndf2+EHQcQK9DwTysk5rendTFh0OQhHtPkAbk49CGIZu6O0HyUgj9+dR8mpApNmeQA64XdifKWNCZI0a2hGGLdLLlzkAnGd/4BEECXMiJv6BRxp+SwrMTwbERA7DnnSHCuF5jESKc4iaika1XE8ryDVLNPiiwW9yJIiyRDgW2lAgMBAAECgYEApci6QxyONmHKimMBsd4xeT0XG0JJK0IkLkMAQ10J6ow6dMtnYBkbSwgRKk8yw59ttnom8565DzjahWKiiWVXP0uaBlvprq1u8ibfbSsbgMAUYmaK0AU+A4QTcJP1MSv921tpoa41TIciMtcwq8PPqH4aDxlL4OL5S3mv5xR3VvUCQQD4xVRUwMkAh/kGWJ0iScJu8HdBCx1gvOJo+seqf64g+Mi1ovHsMabZCP6n/ymN53/56ruCP5t34NKnAULaRTtvAkEAz7s5u7/Q4A03PYlJsVHGpvLCoc/kZZ754KJdR4908/F5cCTflBCdbgecWj+NxRNPr9jjsMIV/VodfC9x2rWuKwJAdOu50QOy9O7zWco4QC9OlPmr8wQYUKk1+IU1ZqsP2itTmhr1fT9w3bzeg3Lnwuw1N+7dJkBi/5rJJvjuxMuZPQJAJfT49KR0/yuLB3R5gawGl2TOSZDaE/N7hx9D2hqNbTGXVfV24PA0Q/GiER+BwRvpOKFx4U9lgzifIJzuud7upwJAe/q/RdVkd1VafWjiPPgZ34xn0jpqteyD6STiiPFpkOMkdo6HhLRE5+zVpAZ3ZRG1HkwkH1rswAAaYXT0A+Sv8Q==";

    /** The project of the stand-in speaker (its status's "project"), and its Alexa skill. */
    private static final String PROJECT_ID = "P1001";
    private static final Map<String, Object> SKILL = Map.of("skillId", "amzn1.ask.skill.standin-speaker",
        "skillName", "Stand-in Speaker", "stage", "development",
        "skillAuth", List.of(Map.of("clientId", "amzn1.application-oa2-client.standin", "clientSecret", "standin-secret",
            "linkRedirectUri", "https://cloudtest.vendor.example/alexa/linked")),
        "skillAlexaTalks", List.of(Map.of("examplePhrases", "Alexa, turn up the stand-in speaker;Alexa, pause")));

    private static final class Account {
        String name, email, password, code = "";
        boolean confirmed;
        final List<Map<String, Object>> devices = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Token -> account, access and refresh tokens alike. */
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private final List<Map<String, Object>> mails = new ArrayList<>();
    /** The auth code of each bound speaker (from the key issued to it), and each code given for Alexa -> its account. */
    private final Map<String, Account> speakerCodes = new LinkedHashMap<>();
    private int serial;

    VendorIotCloud() {
        super("cloudtest.vendor.example", "cloud.vendor.example", "cloud-eu.vendor.example",
            "cloud-api-test.vendor.example", "cloud-api-us.vendor.example");
        Account tester = account(WebStandIn.USER, WebStandIn.USER, WebStandIn.PASSWORD);
        tester.confirmed = true;
    }

    private Account account(String name, String email, String password) {
        Account a = new Account();
        a.name = name;
        a.email = email;
        a.password = password;
        accounts.put(name, a);
        return a;
    }

    /** The account of the name or the e-mail address, or null. */
    private Account find(Object nameOrEmail) {
        for (Account a : accounts.values()) {
            if (a.name.equals(nameOrEmail) || a.email.equals(nameOrEmail)) return a;
        }
        return null;
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.path.equals("/standin/accounts")) {
            List<Object> list = new ArrayList<>();
            for (Account a : accounts.values()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("username", a.name);
                m.put("email", a.email);
                m.put("confirmed", a.confirmed);
                m.put("devices", a.devices);
                list.add(m);
            }
            c.json(list);
            return;
        }
        if (c.path.equals("/standin/mail")) {
            List<Object> to = new ArrayList<>();
            for (Map<String, Object> m : mails) {
                if (m.get("to").equals(c.param("to"))) to.add(m);
            }
            c.json(to);
            return;
        }
        if (!c.method.equals("POST")) return;
        Map<?, ?> in = c.text().isEmpty() ? Map.of() : (Map<?, ?>) c.json();
        Account a = find(in.get("username"));
        switch (c.path.replaceFirst("^/v1/rest/", "/rest/")) {
            case "/rest/api/getPidByAppId":
                answer(c, "0", "success", List.of(Map.of("projectId", PROJECT_ID, "projectName", "STANDIN")));
                return;
            case "/rest/api/getSkillByProjectIdV2":
                answer(c, "0", "success", PROJECT_ID.equals(in.get("projectId")) ? List.of(SKILL) : List.of());
                return;
            default:
        }
        switch (c.path) {
            case "/security/signup":
                if (a != null || find(in.get("email")) != null) {
                    answer(c, "1", "The account already exists.", null);
                } else {
                    a = account((String) in.get("username"), (String) in.get("email"), decrypt(in.get("password")));
                    mail(a, "Your verification code");
                    answer(c, "0", "success", null);
                }
                break;
            case "/security/lookupMember": {
                // the account of the e-mail (or the name) a password reset starts from: its name, which the reset sends
                Account m = a != null ? a : find(in.get("email"));
                if (m == null) {
                    answer(c, "1", "The account does not exist.", null);
                } else {
                    answer(c, "0", "success", Map.of("username", m.name));
                }
                break;
            }
            case "/security/resendConfirmCode":
            case "/security/forgetPassword":
                if (a == null) {
                    answer(c, "1", "The account does not exist.", null);
                } else {
                    mail(a, c.path.endsWith("forgetPassword") ? "Reset your password" : "Your verification code");
                    answer(c, "0", "success", null);
                }
                break;
            case "/security/confirm":
                if (a == null || a.code.isEmpty() || !a.code.equals(in.get("code"))) {
                    answer(c, "1", "Invalid verification code provided, please try again.", null);
                } else {
                    a.confirmed = true;
                    a.code = "";
                    answer(c, "0", "success", null);
                }
                break;
            case "/security/confirmForgotPassword":
                if (a == null || a.code.isEmpty() || !a.code.equals(in.get("code"))) {
                    answer(c, "1", "Invalid verification code provided, please try again.", null);
                } else {
                    a.password = decrypt(in.get("newPassword"));
                    a.code = "";
                    answer(c, "0", "success", null);
                }
                break;
            case "/security/login":
                if (a == null || !a.password.equals(decrypt(in.get("password")))) {
                    answer(c, "1", "Incorrect username or password.", null);
                } else if (!a.confirmed) {
                    answer(c, "1", "User is not confirmed.", null);
                } else {
                    answer(c, "0", "success", signIn(a));
                }
                break;
            case "/security/oauth/authCodeExchangeToken": {
                Account owner = speakerCodes.get(in.get("code"));
                if (owner == null) {
                    answer(c, "1", "Invalid authorization code.", null);
                } else {
                    Map<String, Object> t = signIn(owner);
                    answer(c, "0", "success", Map.of("email", owner.email, "access_token", t.get("accessToken"),
                        "refresh_token", t.get("refreshToken")));
                }
                break;
            }
            case "/security/refreshToken":
                if (a == null || tokens.get(in.get("refreshToken")) != a) {
                    answer(c, "1", "Invalid Refresh Token", null);
                } else {
                    answer(c, "0", "success", signIn(a));
                }
                break;
            default:
                signedIn(c);
        }
    }

    /** The requests of a signed-in account: its token in the Authorization header. */
    private void signedIn(Call c) throws Exception {
        Account a = tokens.get(String.valueOf(c.header("Authorization")));
        if (a == null) {
            answer(c, "401", "The access token is invalid.", null);
            return;
        }
        Map<?, ?> in = c.text().isEmpty() ? Map.of() : (Map<?, ?>) c.json();
        switch (c.path) {
            case "/security/logout":
                tokens.values().removeIf(t -> t == a);
                answer(c, "0", "success", null);
                break;
            case "/device/register":
            case "/device/register/v2": {
                Object uid = in.get("deviceUid");
                a.devices.removeIf(d -> d.get("deviceUid").equals(uid));
                for (Account other : accounts.values()) other.devices.removeIf(d -> d.get("deviceUid").equals(uid));
                Map<String, Object> d = new LinkedHashMap<>();
                for (String k : new String[]{"deviceUid", "deviceName", "macAddress", "projectName", "deviceVersion", "activationCode"}) {
                    d.put(k, in.get(k));
                }
                d.put("endpoints", in.get("deviceEndpoint"));
                a.devices.add(d);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("deviceUid", uid);
                result.put("clientRestEndpoint", "mqtt." + c.host);
                result.put("certificatePem", pem("CERTIFICATE", uid + "@" + a.name));
                result.put("privateKey", pem("PRIVATE KEY", uid + "#" + (++serial)));
                speakerCodes.put(authCode((String) result.get("privateKey")), a);
                answer(c, "0", "success", result);
                break;
            }
            case "/device/update": {
                for (Map<String, Object> d : a.devices) {
                    if (d.get("deviceUid").equals(in.get("deviceUid"))) {
                        d.put("deviceName", in.get("deviceName"));
                        d.put("endpoints", in.get("deviceEndpoint"));
                    }
                }
                answer(c, "0", "success", null);
                break;
            }
            case "/device/delete":
                a.devices.removeIf(d -> d.get("deviceUid").equals(in.get("deviceUid")));
                answer(c, "0", "success", null);
                break;
            case "/device/list":
                answer(c, "0", "success", a.devices);
                break;
            case "/security/oauth/getAuthCode": {
                // a code by which Alexa links the account (the skill's account linking)
                String code = "ac-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
                speakerCodes.put(code, a);
                answer(c, "0", "success", Map.of("content", code));
                break;
            }
            case "/skill/reportEvent":
                answer(c, "0", "success", null);
                break;
            default:
        }
    }

    private Map<String, Object> signIn(Account a) {
        String access = "at-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        String refresh = "rt-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.put(access, a);
        tokens.put(refresh, a);
        return Map.of("accessToken", access, "refreshToken", refresh);
    }

    /** A mail to the account with a new six-digit code. */
    private void mail(Account a, String subject) {
        a.code = String.format("%06d", (int) (Math.random() * 1_000_000));
        mails.add(Map.of("to", a.email, "subject", subject, "code", a.code));
    }

    private static void answer(Call c, String code, String message, Object result) throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (result != null) m.put("result", result);
        c.json(m);
    }

    private static String pem(String type, String content) {
        return "-----BEGIN " + type + "-----\n" + Base64.getEncoder().encodeToString(content.getBytes())
            + "\n-----END " + type + "-----\n";
    }

    /** The code a speaker that holds the key gives for its account: the first 16 hex digits of the key's SHA-256. */
    private static String authCode(String key) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(String.format("%02x", d[i]));
        return sb.toString();
    }

    /** The password the app encrypted, "" when it is not one (an empty field, another key). */
    private static String decrypt(Object encrypted) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(String.valueOf(encrypted))), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
