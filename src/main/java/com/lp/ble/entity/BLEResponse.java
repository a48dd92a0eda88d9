/*
 * Holds one device response. The Builder fixes the offset, stream id and response code at
 * construction. pushData then appends incoming byte chunks in arrival order to an in-memory
 * buffer, and getResponseData decodes everything received so far as UTF-8.
 */
package com.lp.ble.entity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** One answer frame of the device: the header fields and the data that follows them. */
public class BLEResponse {

    private final int offset;
    private final int streamId;
    private final int responsedCode;
    /**
     * Grows with each pushData call and is never cleared, so data accumulates for the object's
     * lifetime.
     */
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    private BLEResponse(Builder builder) {
        this.offset = builder.offset;
        this.streamId = builder.streamId;
        this.responsedCode = builder.responseCode;
    }

    public void pushData(byte[] bytes) {
        // Null is ignored, and an empty array adds nothing, so getResponseData stays null until
        // real bytes arrive.
        if (bytes != null) {
            data.write(bytes, 0, bytes.length);
        }
    }

    public int getResponsedCode() {
        return responsedCode;
    }

    /** The received data as text; null while nothing has been received. */
    public String getResponseData() {
        // Decodes the whole buffer at once, so a multi-byte character split across two chunks is
        // still decoded correctly.
        return data.size() == 0 ? null : new String(data.toByteArray(), StandardCharsets.UTF_8);
    }

    public static class Builder {
        private final int offset;
        private final int streamId;
        private final int responseCode;

        /**
         * All three header values are fixed here and copied into the response by build.
         */
        public Builder(int offset, int streamId, int responseCode) {
            this.offset = offset;
            this.streamId = streamId;
            this.responseCode = responseCode;
        }

        public BLEResponse build() {
            return new BLEResponse(this);
        }
    }
}
