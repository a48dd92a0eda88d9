/*
 * Listens for device command strings on a dispatch thread for one device and turns bass and treble
 * replies into status objects broadcast through McuCallbackObserver. It can also ask the device
 * for EQ status with a fixed query command. onConnected does this only when commandType is
 * "Type_EQ".
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import com.galsaza.utils.mcu.MCUDispatchThread;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.galsaza.view.pagesdevcenter.equalizersettings.observer.McuCallbackObserver;

import logging.Logger2;

public class MCUCmdThread extends MCUDispatchThread {

    private String commandType = "";

    public MCUCmdThread(String mTag, String uuid, int delayTimes) {
        super(mTag, uuid, delayTimes);
    }


    @Override
    public void onCmdReceived(String cmdBuffer) {
        super.onCmdReceived(cmdBuffer);
        Logger2.e(mTag, "cmdBuffer: " + cmdBuffer);
        // The value is the text after the last colon with ":" and "&" removed. For example,
        // "MCU+PAS+EQ:bass:5&" gives ":5&", then "5", then 5. A value that fails to parse is
        // reported as 0.
        if (cmdBuffer.contains("MCU+PAS+EQ:bass:")) {
            String temp = cmdBuffer.substring(cmdBuffer.lastIndexOf(":"));
            temp = temp.replaceAll(":", "").replaceAll("&", "");
            Logger2.e(mTag, "bass: " + temp);
            int bass = 0;
            try {
                bass = Integer.parseInt(temp);
            } catch (Exception e) {

            }
            MCUCmdCallbackStatus callbackStatus = new MCUCmdCallbackStatus("Key_Bass", bass);
            McuCallbackObserver.getInstance().notifyStatus(callbackStatus);
        } else if (cmdBuffer.contains("MCU+PAS+EQ:treble:")) {
            String temp = cmdBuffer.substring(cmdBuffer.lastIndexOf(":"));
            temp = temp.replaceAll(":", "").replaceAll("&", "");
            Logger2.e(mTag, "treble: " + temp);
            int treble = 0;
            try {
                treble = Integer.parseInt(temp);
            } catch (Exception e) {

            }
            MCUCmdCallbackStatus callbackStatus = new MCUCmdCallbackStatus("Key_Treble", treble);
            McuCallbackObserver.getInstance().notifyStatus(callbackStatus);
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        if (commandType.equals("Type_EQ")) {
            requestEqStatus();
        }
    }

    public void requestEqStatus() {
        sendCommand("MCU+PAS+EQGet&");
    }
}
