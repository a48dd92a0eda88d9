/*
 * Serializable message pairing an int Bluetooth pair status with a device address string. Setters
 * and both constructors fill the pair, and toString prints them as {status=..., ad=...}.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;

public class BTEventMessage implements Serializable {

    private int mPairStatus;
    /**
     * Starts as an empty string with the no-argument constructor. The two-argument constructor and
     * setAd store whatever they are given, null included.
     */
    private String address = "";

    public int getBTPairStatus(){
        return mPairStatus;
    }

    public void setPairStatus(int status){
        this.mPairStatus = status;
    }

    public void setAd(String ad){
        this.address = ad;
    }

    public String getAd(){
        return address;
    }

    public BTEventMessage() {
    }

    public BTEventMessage(int status, String address) {
        this.mPairStatus = status;
        this.address = address;
    }

    @Override
    public String toString() {
        return "{" +
                "status=" + mPairStatus +
                ", ad=" + address +
                '}';
    }
}
