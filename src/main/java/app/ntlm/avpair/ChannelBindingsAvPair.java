package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class ChannelBindingsAvPair extends AvPair {

    ChannelBindingsAvPair() {
        super(AvId.MsvAvChannelBindings);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.r((int) avId.getValue());
        // The length field is the byte count of value, so read takes back exactly that many bytes.
        buffer.r(((byte[]) value).length);
        buffer.n((byte[]) value);
    }

    /**
     * Expects the AvId to have been consumed already by the caller.
     */
    public AvPair read(Buffer buffer) throws Buffer.BufferException {
        int avSize = buffer.I();
        value = buffer.F(avSize);
        return this;
    }
}
