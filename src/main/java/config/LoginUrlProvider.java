/*
 * Builds the authorize URL from the token manager's client id and redirect URL with response_type
 * code. The PKCE challenge and its method are added only when a code verifier is stored.
 */
package config;

import android.net.Uri;
import android.util.Base64;

import com.zentalia.lpmssoundcloud.auth.SoundCloudTokenManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The SoundCloud sign-in page: the authorization-code request for the app's client id and redirect
 * URL, with the S256 challenge of the stored code verifier (PKCE).
 */
public final class LoginUrlProvider {

    private LoginUrlProvider() {
    }

    public static String getLoginUrl() {
        Uri.Builder builder = Uri.parse("https://secure.soundcloud.com/authorize").buildUpon()
                .appendQueryParameter("client_id", SoundCloudTokenManager.INSTANCE.getClientId())
                .appendQueryParameter("redirect_uri", SoundCloudTokenManager.INSTANCE.getRedirectUrl())
                .appendQueryParameter("response_type", "code");
        String verifier = SoundCloudTokenManager.INSTANCE.getCodeVerifier();
        // An empty verifier gives the plain code request with no challenge parameters.
        if (!verifier.isEmpty()) {
            builder.appendQueryParameter("code_challenge", challenge(verifier))
                    .appendQueryParameter("code_challenge_method", "S256");
        }
        return builder.build().toString();
    }

    private static String challenge(String verifier) {
        try {
            // The challenge is SHA-256 of the verifier's ASCII bytes in URL-safe Base64 with no
            // padding or line wrap, as S256 defines; any exception makes the challenge an empty
            // string.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
