package com.galsaza.view.pagesmsccontent.newgroup;

/**
 * The outcome of a group or play-queue operation: onSuccess with a note, or the failure through
 * onFailure or onError (either name reaches an implementation of onError).
 */
public interface GroupOperateListener {
    void onSuccess(String result);

    default void onFailure(Exception e) {
        onError(e);
    }

    default void onError(Exception e) {
    }
}
