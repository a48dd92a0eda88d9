package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/** The pairing state of a speaker's Bluetooth link (mResult) and the address it pairs with. */
public class BTPairStatus {

    public int mResult;
    public String ad = "";
}
