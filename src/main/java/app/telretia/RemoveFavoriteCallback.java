/*
 * Second step of removing a favorite, run once getToken has a token: it formats the token and
 * stationId into the remove-favorite URL for the host picked by backup and sends it.
 * RemoveFavoriteResponseCallback reads backup, stationId and callback back from this object to
 * judge the reply or retry. A token failure goes straight to the caller's callback, if one is set.
 */
package app.telretia;

import app.net.retry.HttpClient2;

import com.galsaza.model.bralavio.BralaVioTokerItem;

class RemoveFavoriteCallback implements BralaVioCallback {
    final boolean backup;
    final long stationId;
    final BralaVioCallback callback;

    RemoveFavoriteCallback(boolean isBackup, long stationId, BralaVioCallback callback) {
        super();
        this.backup = isBackup;
        this.stationId = stationId;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        String patternStr = BralaVioUrls.getRemoveFavoriteUrl(backup);
        String url = String.format(patternStr, BralaVioTokerItem.getInstance().getEncryptedToken(), stationId + "");
        HttpClient2.getInstance().getAsyncWithHeaders(null, url,
                new RemoveFavoriteResponseCallback(this)
        );
    }

    @Override
    public void onError(Throwable e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
