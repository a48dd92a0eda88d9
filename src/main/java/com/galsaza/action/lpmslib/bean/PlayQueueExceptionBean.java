/*
 * Mirrors a play-queue exception payload. It has no setters, so it is filled by parsing the
 * payload JSON, for example through
 * PlayQueueNotifyBean.getRealPayload(PlayQueueExceptionBean.class). errorCode sits at the top
 * level, while subErrorCode and errorDescription sit in the nested exceptionInfo object, which
 * stays null when the payload has none.
 */
package com.galsaza.action.lpmslib.bean;

/** The payload of a play-queue "exception" event: where it happened and the service's error. */
public class PlayQueueExceptionBean {
    private String source;
    private String exceptionModule;
    private String exceptionType;
    private int errorCode;
    private ExceptionInfo exceptionInfo;

    public String getSource() {
        return source;
    }

    public String getExceptionModule() {
        return exceptionModule;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ExceptionInfo getExceptionInfo() {
        return exceptionInfo;
    }

    public static class ExceptionInfo {
        private int subErrorCode;
        private String errorDescription;

        public int getSubErrorCode() {
            return subErrorCode;
        }

        public String getErrorDescription() {
            return errorDescription;
        }
    }
}
