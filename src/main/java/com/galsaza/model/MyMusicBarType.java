/*
 * The kinds of My Music bar, held in MyMusicBarItem.musicBarType.
 */
package com.galsaza.model;

public enum MyMusicBarType {
    TYPE_DEFINED_ALL,
    TYPE_DEFINED_SONG_LIST,
    TYPE_EMPTY,
    TYPE_LAST_PLAYED,
    TYPE_LOCAL_PHONE,
    TYPE_TF_CARD,
    TYPE_USB_DISK,
    TYPE_WLAN
}
