/*
 * Opens the EVNONEX ready page for the device. It marks the user as logged in only when the info
 * message is exactly "login"; "not login" and every other message give false.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;

class EvnonexLoginResultRunnable implements Runnable {
    final EvnonexLoginCallback callback;
    final EvnonexLoginInfo info;
    EvnonexLoginResultRunnable(EvnonexLoginCallback callback,
                              EvnonexLoginInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        boolean isAlreadyLogin = info.msg.equals("login") ? true : (info.msg.equals("not login") ? false : false);
        callback.network.showEvnonexReadyInfo(callback.item, isAlreadyLogin);
    }
}
