package com.galsaza.view.iotaccountcontrol.model.callback;

/** Reply of the auth-code exchange (read with Gson): the account's email and tokens in result. */
public class ExchangeTokenResult {
    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String email;
        private String access_token;
        private String refresh_token;

        public String getEmail() {
            return email;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }
    }
}
