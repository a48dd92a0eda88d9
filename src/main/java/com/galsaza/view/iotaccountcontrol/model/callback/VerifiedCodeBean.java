package com.galsaza.view.iotaccountcontrol.model.callback;

/** Reply of the verified-code request (read with Gson): code 0 on success, the code to show in result. */
public class VerifiedCodeBean {
    private int code;
    private String message;
    private Result result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
