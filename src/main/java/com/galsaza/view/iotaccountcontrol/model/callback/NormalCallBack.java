package com.galsaza.view.iotaccountcontrol.model.callback;

import com.google.gson.annotations.SerializedName;

/**
 * The account cloud's usual reply (read with Gson): code "0" on success, a message otherwise, and
 * in result the tokens (sign-in) or a content string (auth code).
 */
public class NormalCallBack {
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
        private String content;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getContent() {
            return content;
        }
    }
}
