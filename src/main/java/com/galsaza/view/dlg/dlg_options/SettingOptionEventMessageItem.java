package com.galsaza.view.dlg.dlg_options;

/**
 * EventBus message that a device setting changed (name, factory reset, output resolution, ...):
 * the device options list closes on it. type names the change, message and modeType carry its values.
 */
public class SettingOptionEventMessageItem {
    public String type;
    public String message;
    public int modeType;
}
