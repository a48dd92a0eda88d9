package com.galsaza.view.iotaccountcontrol.model.callback;

/** Reply of the speaker's auth-code request (read with Gson): the code is result.content. */
public class LPAuthCodeBean {
    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
