package com.galsaza.view.pagesdevcenter.airplay.model.info;

import com.google.gson.annotations.SerializedName;

/**
 * The device's reply to an audio-cast command: a code (0 success, -2 the speaker wants a password, other values
 * errors) and a message.
 */
public class CodeResponse {

    @SerializedName(value = "code", alternate = {"errorCode"})
    private int code;
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;

    public int getCode() {
        return code;
    }

    public boolean success() {
        return code == 0;
    }

    public String message() {
        return message == null ? "" : message;
    }
}
