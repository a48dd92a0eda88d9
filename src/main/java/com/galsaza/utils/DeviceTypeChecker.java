package com.galsaza.utils;

/** Setup flow state: whether the "wrong device type" dialog is showing, so it opens only once. */
public abstract class DeviceTypeChecker {
    public static boolean dialogShown;
}
