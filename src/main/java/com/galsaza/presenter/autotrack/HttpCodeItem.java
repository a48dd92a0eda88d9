package com.galsaza.presenter.autotrack;

/** The result of the device's HTTP status check: result 1/0 with the error code and text. */
public class HttpCodeItem {
    private int errorcode;
    private String errorstring;
    private int result;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getErrorstring() {
        return errorstring;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
