/*
 * Names the three kinds of device-info click, with a Kotlin-style entries list built once from
 * values().
 */
package com.galsaza.adapter;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DeviceInfoClickItemType {
    UPGRADE,
    MIDNIGHT,
    ITEM_CLICK;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
