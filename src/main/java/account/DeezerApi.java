/*
 * Wraps each Deezer page request in the cache-then-network pattern in load. Public calls reach
 * load through fetchEntry (one result callback) or fetchEntries (a list listener that also gets
 * the append flag). Every other public request method is an overload that delegates to one of
 * those two. The cache key and the account both come from the user that AccountManager holds, so
 * logging in or out changes which cached copies are found.
 */
package account;

import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;
import com.zentalia.lpmdpkit.database.ResponseCache;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.TaskExecutor;

import app.http2.HttpClientSingleton;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The Deezer pages' requests: each URL (from the user info, an entry or an action) answers a JSON
 * entry. A request returns the copy cached for the user and URL at once (null the first time) and
 * fetches a fresh one in the background, which goes to the callback and into the cache.
 */
public final class DeezerApi {
    /**
     * Used both as the account's source and as the source tag under which fresh responses are
     * cached.
     */
    private static final String SOURCE = "Deezer";

    /** The result of one request. */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }

    /** The result of one page of a list; append tells whether it continues the pages shown. */
    public interface EntryListener<T> {
        void onSuccess(T result, boolean append);

        void onFailure(Throwable error, boolean append);
    }

    private DeezerApi() {
    }

    /** The account the Deezer lists are played with: the speaker's logged-in user. */
    public static LPAccount getAccount() {
        // A new account is built on each call, so it reflects whatever user AccountManager holds
        // at that moment.
        LPAccount account = new LPAccount();
        account.setSource(SOURCE);
        DeezerUserInfoItem user = AccountManager.getInstance().getUserInfo();
        // With no user the id is "", so cache keys become the bare URL; user "u1" and URL "/home"
        // give key "u1/home".
        account.setUserId(user == null ? "" : user.user_name);
        return account;
    }

    /**
     * Wraps the caller's callback because load invokes its callback without a null check; here a
     * null callback simply drops the result.
     */
    public static DeezerEntry fetchEntry(String url, final ResultCallback<DeezerEntry> callback) {
        return load(url, new ResultCallback<DeezerEntry>() {
            @Override
            public void onSuccess(DeezerEntry result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    /**
     * The append flag is captured as given and passed unchanged to both listener methods, so the
     * listener knows which page request the result belongs to.
     */
    public static DeezerEntry fetchEntries(String url, final boolean append, final EntryListener<DeezerEntry> listener) {
        return load(url, new ResultCallback<DeezerEntry>() {
            @Override
            public void onSuccess(DeezerEntry result) {
                if (listener != null) listener.onSuccess(result, append);
            }

            @Override
            public void onFailure(Throwable error) {
                if (listener != null) listener.onFailure(error, append);
            }
        });
    }

    /**
     * Same as fetchEntry; the single-callback overloads up to request all delegate to it.
     */
    public static DeezerEntry get(String url, ResultCallback<DeezerEntry> callback) {
        return fetchEntry(url, callback);
    }

    public static DeezerEntry getEntry(String url, ResultCallback<DeezerEntry> callback) {
        return fetchEntry(url, callback);
    }

    public static DeezerEntry requestEntry(String url, ResultCallback<DeezerEntry> callback) {
        return fetchEntry(url, callback);
    }

    public static DeezerEntry sendRequest(String url, ResultCallback<DeezerEntry> callback) {
        return fetchEntry(url, callback);
    }

    public static DeezerEntry request(String url, ResultCallback<DeezerEntry> callback) {
        return fetchEntry(url, callback);
    }

    /**
     * Same as fetchEntries; the append-and-listener overloads up to getPagedEntry all delegate to
     * it.
     */
    public static DeezerEntry getEntry(String url, boolean append, EntryListener<DeezerEntry> listener) {
        return fetchEntries(url, append, listener);
    }

    public static DeezerEntry requestEntry(String url, boolean append, EntryListener<DeezerEntry> listener) {
        return fetchEntries(url, append, listener);
    }

    public static DeezerEntry loadEntry(String url, boolean append, EntryListener<DeezerEntry> listener) {
        return fetchEntries(url, append, listener);
    }

    public static DeezerEntry getEntryList(String url, boolean append, EntryListener<DeezerEntry> listener) {
        return fetchEntries(url, append, listener);
    }

    public static DeezerEntry getPagedEntry(String url, boolean append, EntryListener<DeezerEntry> listener) {
        return fetchEntries(url, append, listener);
    }

    private static DeezerEntry load(final String url, final ResultCallback<DeezerEntry> callback) {
        // User id and URL are joined with no separator, so a logged-out user shares cache keys
        // with the plain URLs.
        final String key = getAccount().getUserId() + url;
        // The cache is read on the caller's thread before the fetch is scheduled, so the returned
        // copy never includes this call's own fetch.
        LPMSResponseBodyBean cached = ResponseCache.getInstance().get(key);
        // Both callback methods are called from this task, on whatever thread the executor runs
        // it, not on the caller's thread.
        TaskExecutor.getExecutor().execute(() -> {
            try {
                // A null URL becomes "", which OkHttp's builder rejects with an
                // IllegalArgumentException; the catch below turns that into onFailure.
                Request request = new Request.Builder().url(url == null ? "" : url).get()
                        .addHeader("Accept-Language", "en-US").build();
                // Try-with-resources closes the response and its body even when a callback throws.
                try (Response response = HttpClientSingleton.getInstance().getClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    String text = body == null ? "" : body.string();
                    // A non-2xx response is not parsed. A parse that yields null is handled like
                    // an error status: both reach onFailure with the code and body text.
                    DeezerEntry entry = response.isSuccessful() ? JsonUtils.fromJson(text, DeezerEntry.class) : null;
                    if (entry == null) {
                        callback.onFailure(new Exception("error code = " + response.code() + " " + text));
                        return;
                    }
                    // Only a response that parsed into an entry is cached, and it is stored as raw
                    // JSON text, to be parsed again on the next call.
                    ResponseCache.getInstance().put(SOURCE, key, text);
                    callback.onSuccess(entry);
                }
            } catch (Exception e) {
                // Covers network errors, the URL check and parsing. An exception thrown by
                // callback.onSuccess also lands here and is reported to the same callback as a
                // failure.
                callback.onFailure(e);
            }
        });
        // Returns null on the first request for a key; otherwise the cached text is parsed on the
        // caller's thread.
        return cached == null ? null : JsonUtils.fromJson(cached.getResult(), DeezerEntry.class);
    }
}
