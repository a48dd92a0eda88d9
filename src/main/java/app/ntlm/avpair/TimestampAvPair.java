package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class TimestampAvPair extends AvPair {


    TimestampAvPair() {
        super(AvId.MsvAvTimestamp);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.r((int) avId.getValue());
        // The length is always 8. Value must be an o3.a_2, or the cast throws.
        buffer.r(8); // size
        o3.b_2.a((o3.a_2) value, buffer);
    }

    public AvPair read(Buffer buffer) throws Buffer.BufferException {
        // The length is read and not checked.
        buffer.I(); // numBytes
        value = o3.b_2.c(buffer);
        return this;
    }
}
