package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class FlagsAvPair extends AvPair {

    FlagsAvPair() {
        super(AvId.MsvAvFlags);
    }

    /**
     * Boxed to Long because write casts value to Long.
     */
    public FlagsAvPair(long value) {
        super(AvId.MsvAvFlags, value);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.r((int) avId.getValue());
        // The declared length is always 4, whatever the value.
        buffer.r(4);
        buffer.t((Long) value);
    }

    public AvPair read(Buffer buffer) throws Buffer.BufferException {
        // avSize is read but does not size the value that follows.
        int avSize = buffer.I();
        value = buffer.M();
        return this;
    }
}
