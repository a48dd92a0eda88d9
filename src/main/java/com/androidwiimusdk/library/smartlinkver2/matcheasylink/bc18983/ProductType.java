package com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983;

/** Which set-up protocol variant SmartLinkManager speaks; it is sent as the packets' first byte. */
public enum ProductType {
    MAINMUZO,
    ALIBABA
}
