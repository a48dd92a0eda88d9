package com.galsaza.model;

public class DeviceUpdateEventMsgItem {
}
