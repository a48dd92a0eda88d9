package com.lp.ble.manager;

/** What the speaker asks for before it takes the network settings: encrypted settings, a country code. */
public class ConnectState {

    public boolean encrypted;
    public boolean countryCodeRequired;
}
