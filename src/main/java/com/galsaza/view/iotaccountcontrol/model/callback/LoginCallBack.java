package com.galsaza.view.iotaccountcontrol.model.callback;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the IoT account's sign-in and token refresh (read with Gson): code "0" on success, a
 * message otherwise, and the account's tokens in result.
 */
public class LoginCallBack {
    private String code;
    private String message;
    private Result result;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName(value = "accessToken", alternate = {"access_token"})
        private String accessToken;
        @SerializedName(value = "refreshToken", alternate = {"refresh_token"})
        private String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
