/*
 * Sends authenticated TuneIn requests through HttpClientBase, held as a single shared instance.
 * Each public method first asks SessionHelper for a token, then builds the headers inside the
 * token callback and enqueues the request there. A token gives an Authorization bearer header plus
 * Accept-Language. A token failure still sends the same request with Accept-Language alone, and
 * the failure exception is not passed on. The three methods differ only in the HttpClientBase
 * call: enqueueDelete, enqueueGetWithHeaders with headers first, or enqueueForm with form
 * parameters.
 */
package app.tunein2;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.galsaza.utils.UserPhoneInfo;

import java.util.ArrayList;
import java.util.List;

import app.http2.HttpClientBase;
import session.SessionHelper;
import token.TokenCallback;

public class TuneInAuthRequester extends HttpClientBase {
    private static TuneInAuthRequester instance;

    private TuneInAuthRequester() {
    }

    /**
     * Synchronized lazy creation so concurrent first calls share one instance.
     */
    public static synchronized TuneInAuthRequester getInstance() {
        if (instance == null) {
            instance = new TuneInAuthRequester();
        }
        return instance;
    }

    /**
     * The url is passed unchanged to enqueueDelete, and the request is enqueued whether or not a
     * token arrives.
     */
    public void requestWithToken(final String url, final ResultCallback resultCallback) {
        SessionHelper.requestToken(new TokenCallback() {
            @Override
            public void onError(Exception e) {
                // Token failure: the request goes out without Authorization, and e is dropped
                // rather than reported to resultCallback.
                List<HttpHeader> headers = new ArrayList<>();
                HttpHeader auHeader = new HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage(LPMSTuneInManager.getInstance().getContext()));
                headers.add(auHeader);
                enqueueDelete( url, resultCallback, headers );
            }

            @Override
            public void onSuccess(String token) {
                List<HttpHeader> headers = new ArrayList<>();
                // Value is "Bearer " plus the token, e.g. token abc gives "Bearer abc".
                HttpHeader auHeader = new HttpHeader("Authorization", "Bearer " + token);
                headers.add(auHeader);
                // Language comes from the TuneIn SDK context on each call, so it follows the
                // current phone setting.
                HttpHeader lanHeader = new HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage(LPMSTuneInManager.getInstance().getContext()));
                headers.add(lanHeader);
                enqueueDelete( url, resultCallback, headers );
            }
        });
    }

    public void requestWithTokenAndLanguage(final String url, final ResultCallback resultCallback) {
        SessionHelper.requestToken(new TokenCallback() {
            @Override
            public void onError(Exception e) {
                List<HttpHeader> headers = new ArrayList<>();
                HttpHeader auHeader = new HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage(LPMSTuneInManager.getInstance().getContext()));
                headers.add(auHeader);
                // Same fallback without Authorization, but sent through enqueueGetWithHeaders,
                // which takes headers before the url.
                enqueueGetWithHeaders(headers, url, resultCallback);
            }

            @Override
            public void onSuccess(String token) {
                List<HttpHeader> headers = new ArrayList<>();
                HttpHeader auHeader = new HttpHeader("Authorization", "Bearer " + token);
                headers.add(auHeader);
                HttpHeader lanHeader = new HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage(LPMSTuneInManager.getInstance().getContext()));
                headers.add(lanHeader);
                enqueueGetWithHeaders(headers, url, resultCallback);
            }
        });
    }

    /**
     * formParams is an untyped list handed unchanged to enqueueForm on both token outcomes.
     */
    public void requestWithTokenAndList(final String url, final List formParams, final ResultCallback resultCallback) {
        SessionHelper.requestToken(new TokenCallback() {
            @Override
            public void onError(Exception e) {
                List<HttpHeader> headers = new ArrayList<>();
                HttpHeader lanHeader = new HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage(LPMSTuneInManager.getInstance().getContext()));
                headers.add(lanHeader);
                // No token, so only Accept-Language accompanies the form parameters.
                enqueueForm( url, resultCallback, headers, formParams );
            }

            @Override
            public void onSuccess(String token) {
                List<HttpHeader> headers = new ArrayList<>();
                HttpHeader auHeader = new HttpHeader("Authorization", "Bearer " + token);
                headers.add(auHeader);
                HttpHeader lanHeader = new HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage(LPMSTuneInManager.getInstance().getContext()));
                headers.add(lanHeader);
                enqueueForm( url, resultCallback, headers, formParams );
            }
        });
    }
}
