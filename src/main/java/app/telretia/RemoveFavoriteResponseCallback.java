/*
 * Reads the remove-favorite reply. Success means a Display element whose text is exactly Removed;
 * it posts a notification of type 5 and reports success. Anything else, including a null response,
 * becomes an error. An error on the main host restarts the whole removal through
 * BralaVioService.removeFavorite on the backup host; an error on the backup host reaches the
 * caller.
 */
package app.telretia;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;

class RemoveFavoriteResponseCallback extends ResponseCallback {
    final RemoveFavoriteCallback removeFavoriteCallback;

    RemoveFavoriteResponseCallback(RemoveFavoriteCallback removeFavoriteCallback) {
        super();
        this.removeFavoriteCallback = removeFavoriteCallback;
    }

    @Override
    public void onSuccess(Object obj) {
        super.onSuccess(obj);

        if (null == obj) {
            this.onError(new Exception("err"));
            return;
        }

        ApiResponse response = (ApiResponse) obj;
        if (response.body.contains("<Display>")) {
            int mdStart = response.body.indexOf("<Display>");
            int mdEnd = response.body.indexOf("</Display>");
            // For a body containing <Display>Removed</Display>, the substring runs from the
            // opening tag to the closing one, giving <Display>Removed, and removing the tag leaves
            // Removed.
            String md = response.body.substring(mdStart, mdEnd).replace("<Display>", "");
            if (md.equals("Removed")) {
                NotificationCenter.getInstance().post(LPMSNotification.builder().source("bralaVio").type(5).build());
                if (removeFavoriteCallback.callback != null) {
                    removeFavoriteCallback.callback.onSuccess();
                }
                return;
            }
        }

        this.onError(new Exception(response.body));
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        LogUtils.log("MUZO-UI", "bralaVio removeFavorite error = " + e.getMessage());
        if (!removeFavoriteCallback.backup) {
            // The retry passes through getToken again, which returns at once while a token is
            // cached, so only the backup remove request is sent.
            BralaVioService.removeFavorite(removeFavoriteCallback.stationId, true, removeFavoriteCallback.callback);
        } else {
            if (removeFavoriteCallback.callback != null) {
                removeFavoriteCallback.callback.onError(e);
            }
        }
    }
}
