package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

/**
 * The search for a speaker that was set up while the phone was on another network: the same wait
 * as FragPridaLix3CheckingDevice, for the uuid the speaker reported.
 */
public class FragPridaLix3Researching extends FragPridaLix3CheckingDevice {

    public void setDeviceIpAndUuid(String ip, String uuid) {
        setSetupParams(uuid, "", "", "", "");
    }
}
