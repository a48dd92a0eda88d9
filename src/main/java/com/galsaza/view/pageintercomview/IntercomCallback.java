package com.galsaza.view.pageintercomview;

/**
 * What a speaker answered when asked whether it can take an intercom message.
 */
public interface IntercomCallback {
    void onBusy(IntercomDevice device);

    void onNoMemory(IntercomDevice device);

    void onFreeRecord(IntercomDevice device);
}
