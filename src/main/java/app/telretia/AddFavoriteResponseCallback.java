/*
 * Reads the add-favorite reply. Success means a Display element whose text is exactly Added; it
 * posts a notification of type 4 and reports success. Anything else, including a null response,
 * becomes an error. An error on the main host restarts the whole add through
 * BralaVioService.addFavorite on the backup host; an error on the backup host reaches the caller.
 */
package app.telretia;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;

class AddFavoriteResponseCallback extends ResponseCallback {
    final AddFavoriteCallback addFavoriteCallback;

    AddFavoriteResponseCallback(AddFavoriteCallback addFavoriteCallback) {
        super();
        this.addFavoriteCallback = addFavoriteCallback;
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
            // For a body containing <Display>Added</Display>, the substring runs from the opening
            // tag up to the closing one, giving <Display>Added, and removing the tag leaves Added.
            String md = response.body.substring(mdStart, mdEnd).replace("<Display>", "");
            if (md.equals("Added")) {
                NotificationCenter.getInstance().post(LPMSNotification.builder()
                        .source("bralaVio").type(4).build());
                if (addFavoriteCallback.callback != null) {
                    addFavoriteCallback.callback.onSuccess();
                }
                return;
            }
        }
        this.onError(new Exception(response.body));
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        LogUtils.log("MUZO-UI", "bralaVio addFavorite error = " + e.getMessage());
        if (!addFavoriteCallback.backup) {
            // The retry passes through getToken again, which returns at once while a token is
            // cached, so only the backup add request is sent.
            BralaVioService.addFavorite(addFavoriteCallback.stationId, true, addFavoriteCallback.callback);
        } else {
            if (addFavoriteCallback.callback != null) {
                addFavoriteCallback.callback.onError(e);
            }
        }
    }
}
