/*
 * Carries the details of one failed device HTTP request as plain mutable fields with no logic;
 * each getter returns exactly what its setter last stored, and any string never set reads as null.
 */
package com.galsaza.presenter.autotrack;

/** A failed device HTTP request, for tracking (TrackReporter.reportHttpRequestException). */
public class HttpRequestItem {
    private String source;
    private String exceptionType;
    /**
     * A primitive int, so a request whose code was never set reads as 0 and cannot be told apart
     * from a real code of 0.
     */
    private int errorCode;
    private String commandName;
    private String errorDescription;
    /**
     * The uuid and firmware are kept as the caller's text, with no format check.
     */
    private String uuid;
    private String firmware;
    private String responseMsg;
    /**
     * The field and both accessors spell it errorPlayload; a rename must change all three together
     * so the getter and setter pair stays matched.
     */
    private String errorPlayload;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getErrorPlayload() {
        return errorPlayload;
    }

    public void setErrorPlayload(String errorPlayload) {
        this.errorPlayload = errorPlayload;
    }
}
