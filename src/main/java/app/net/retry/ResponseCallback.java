package app.net.retry;

/**
 * The callback of HttpApiBase's requests. Callers override either name of each outcome:
 * onSuccess or onResponse for the response body, onError or onFailure for a failed request.
 */
public abstract class ResponseCallback extends HttpApiBase.ResultCallback {

    @Override
    public void onSuccess(Object data) {
        onResponse(data);
    }

    public void onResponse(Object data) {
    }

    @Override
    public void onError(Exception e) {
        onFailure(e);
    }

    public void onFailure(Exception e) {
    }
}
