/*
 * Wraps common OkHttp chores. The user-agent string OkHttp uses is found by reflection and cached
 * in a static field after the first lookup. A request body can be read back as text, and a non-2xx
 * response becomes an HttpStatusCodeException. Before throwing, requireSuccessful copies the error
 * body into memory with bufferBody, so the exception still holds readable content after the
 * original body is closed.
 */
package com.zentalia.wiimu.common.utils;

import com.zentalia.wiimu.common.support.http.exception.HttpStatusCodeException;

import lombok.SneakyThrows;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;

public abstract class OkHttpUtils {
    private static String userAgent;

    @SneakyThrows
    public static ResponseBody bufferBody(ResponseBody body) {
        Buffer buffer = new Buffer();
        // Reads the entire source into memory, consuming the original body; @SneakyThrows rethrows
        // any IOException without declaring it.
        body.source().readAll(buffer);
        // The new body keeps the original content type and declared length, and its data is now
        // held in memory.
        return ResponseBody.create(body.contentType(), body.contentLength(), buffer);
    }

    public static String getUserAgent() {
        String result = userAgent;
        if (result != null) {
            return result;
        } else {
            try {
                byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
                // First looks for a static userAgent field on okhttp3.internal.Util.
                userAgent = (String) Util.class.getDeclaredField("userAgent").get(null);
                return userAgent;
            } catch (Throwable utilError) {
                try {
                    // If that fails, it tries okhttp3.internal.Version, reading its userAgent
                    // field or else calling its static no-arg userAgent method.
                    Class<?> classType = Class.forName("okhttp3.internal.Version");
                    try {
                        userAgent = (String) classType.getDeclaredField("userAgent").get(null);
                    } catch (Exception fieldError) {
                        userAgent = (String) classType.getDeclaredMethod("userAgent", (Class<?>[]) null)
                                .invoke(null, (Object[]) null);
                    }
                    return userAgent;
                } catch (Throwable versionError) {
                    versionError.printStackTrace();
                    // When every lookup fails, a fixed default is cached, so later calls skip the
                    // reflection.
                    userAgent = "okhttp/x.x.x";
                    return "okhttp/x.x.x";
                }
            }
        }
    }

    public static String readRequestBody(Request request) {
        // HEAD requests give an empty string, and so does any exception while writing the body,
        // including one from a request with no body.
        if ("HEAD".equals(request.method())) {
            return "";
        } else {
            try {

                Request copy = request.newBuilder().build();
                RequestBody body = copy.body();
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                // Decodes as UTF-8 whatever the body's content type says.
                return buffer.readUtf8();
            } catch (Exception ex) {
                return "";
            }

        }


    }


    public static ResponseBody requireSuccessful(Response response) throws HttpStatusCodeException {
        ResponseBody body = response.body();
        if (response.isSuccessful()) {
            return body;
        } else {
            try {
                // The error body is buffered first so the exception's response stays readable;
                // finally then closes the original whether or not buffering succeeded.
                ResponseBody buffered = bufferBody(body);
                Response failed;
                failed = response.newBuilder().body(buffered).build();
                throw new HttpStatusCodeException(failed);
            } finally {
                body.close();
            }
        }
    }

}
