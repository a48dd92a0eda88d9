package com.androidwiimusdk.library.smartlinkver2;

import java.util.Map;

/** Told by SmartLinkManager of each device that reports itself after receiving the network details. */
public interface SmartLinkListener {
    void onDeviceFound(Map map);
}
