package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class SingleHostAvPair extends AvPair {

    private byte[] customData;

    SingleHostAvPair() {
        super(AvId.MsvAvSingleHost);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.r((int) avId.getValue());
        // The declared 48 has to match what follows; read expects value to be 8 bytes and
        // customData 32 (8 * 4).
        buffer.r(48);
        buffer.t(48L); // Size
        buffer.t(0L);
        buffer.n((byte[]) value);
        buffer.n(customData);
    }

    /**
     * Reads fixed sizes and ignores both the length and the size field.
     */
    public SingleHostAvPair read(Buffer buffer) throws Buffer.BufferException {
        buffer.I(); // length
        buffer.M(); // Size (ignore)
        buffer.T(4); // Skip 4 bytes
        value = buffer.F(8);
        customData = buffer.F(8 * 4);
        return this;
    }
}
