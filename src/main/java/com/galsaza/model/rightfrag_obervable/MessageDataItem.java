package com.galsaza.model.rightfrag_obervable;

/** Data about one device (strDevUUID) for the device-list observers and the play views. */
public class MessageDataItem {
    public String strDevUUID = "";
    public Object obj;
}
