/*
 * Models a TIDAL playback error as a type string plus a nested playLoad object, which holds the
 * numeric status and subStatus and a userMessage string. Both levels have setters as well as
 * getters, so the object can be built in code or filled from JSON. playLoad is null until it is
 * set, and the two int codes default to 0.
 */
package com.galsaza.action.lpmslib.newtidal.bean;

/** A TIDAL playback error as TidalHelper.showPlayError shows it: the error type and TIDAL's status, sub-status and message. */
public class NewTidalPlayErrorInfo {
    private String errorType;
    private PlayLoadBean playLoad;

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public PlayLoadBean getPlayLoad() {
        return playLoad;
    }

    public void setPlayLoad(PlayLoadBean playLoad) {
        this.playLoad = playLoad;
    }

    public static class PlayLoadBean {
        private int status;
        private int subStatus;
        private String userMessage;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getSubStatus() {
            return subStatus;
        }

        public void setSubStatus(int subStatus) {
            this.subStatus = subStatus;
        }

        public String getUserMessage() {
            return userMessage;
        }

        public void setUserMessage(String userMessage) {
            this.userMessage = userMessage;
        }
    }
}
