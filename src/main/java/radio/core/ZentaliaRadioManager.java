/*
 * Serves the Zentalia Radio source. It forwards account settings to RadioApi, builds a fixed
 * LPAccount and fetches the play list. fetchPlayList turns the HTTP response into an
 * LPPlayMusicList for a PlayListCallback. A transport error, a null response, a non-success status
 * or an unparsable body all route through onFailure2, so each ends in callback.onError. The
 * context is a plain field set through setContext; getContext returns null until that is called.
 */
package radio.core;

import android.content.Context;

import com.zentalia.linkplayradio.bean.ZentaliaRadioPlayList;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;

import app.http2.HttpClientBase;
import app.http2.HttpResponse;

import y7.PlayListCallback;

import radioapi.RadioApi;

/**
 * Process-wide singleton for the Zentalia Radio source; the private constructor means instances
 * come only from getInstance().
 */
public class ZentaliaRadioManager
{
    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a partly
     * built instance.
     */
    private static volatile ZentaliaRadioManager instance;
    private Context context;

    private ZentaliaRadioManager()
    {
    }


    public static ZentaliaRadioManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ZentaliaRadioManager.class)
            {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null)
                {
                    instance = new ZentaliaRadioManager();
                }
            }
        }
        return instance;
    }

    public void updateAccount(String token, String region, String language, String platform)
    {
        RadioApi.getInstance().updateAccount(token, region, language, platform);
    }

    /**
     * Returns a new object on each call, with source, user id and token all set to the same
     * literal.
     */
    public LPAccount createAccount()
    {
        LPAccount account = new LPAccount();
        account.setSource("Zentalia Radio");
        account.setUserId("Zentalia Radio");
        account.setToken("Zentalia Radio");
        return account;
    }

    public Context getContext()
    {
        return context;
    }

    public void fetchPlayList(PlayListCallback callback)
    {
        RadioApi.getInstance().requestPlayList(new HttpClientBase.ResultCallback() {
            @Override
            public void onFailure2(Exception e)
            {
                e.printStackTrace();
                LogUtils.e("ZentaliaRadio", "get data error = " + e.getMessage());
                // A null callback is allowed; the error is then only logged.
                if (callback != null)
                {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(Object response)
            {
                // A null response goes through the same failure path as a transport error.
                if (response == null)
                {
                    onFailure2(new Exception("服务器异常"));
                    return;
                }
                // The cast assumes RadioApi passes an HttpResponse.
                HttpResponse httpResponse = (HttpResponse) response;
                LogUtils.d("ZentaliaRadio", "get data = " + httpResponse.bodyText);
                if (httpResponse.isSuccessful())
                {
                    // A body that parses to null falls through to the error below, just like a
                    // non-success status, and the error message carries the status code and body.
                    ZentaliaRadioPlayList list = JsonUtils.fromJson(httpResponse.bodyText, ZentaliaRadioPlayList.class);
                    if (list != null)
                    {
                        if (callback != null)
                        {
                            callback.onLoaded(list.getLPPlayMusicList());
                        }
                        // Returns even when the callback is null, so a parsed list never reaches
                        // the error path.
                        return;
                    }
                }
                onFailure2(new Exception("error code = " + httpResponse.statusCode + " message = " + httpResponse.bodyText));
            }
        });
    }

    /**
     * A plain assignment with no locking; getContext returns whatever was last set.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }
}
