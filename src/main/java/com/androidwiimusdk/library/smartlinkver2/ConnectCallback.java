package com.androidwiimusdk.library.smartlinkver2;

import java.util.Map;

/** Told by SmartLinkManager of its progress messages and of each device that reports itself. */
public interface ConnectCallback {
    void onMessage(String message);

    void onDeviceFound(Map map);
}
