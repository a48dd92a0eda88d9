package com.zentalia.wiimu.common.support.http.exception;

import java.io.IOException;

import okhttp3.Response;

/** A response whose HTTP status is not a success; the message names the status and the URL. */
public class HttpStatusCodeException extends IOException {
    private final Response response;

    public HttpStatusCodeException(Response response) {
        super("HTTP " + response.code() + " " + response.message() + ", url=" + response.request().url());
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
