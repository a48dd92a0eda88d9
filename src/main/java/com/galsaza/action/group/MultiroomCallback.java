package com.galsaza.action.group;

/** The outcome of a multiroom grouping: the master's uuid, or the failure. */
public interface MultiroomCallback {
    void onSuccess(String masterUuid);

    void onFailure(Exception e);
}
