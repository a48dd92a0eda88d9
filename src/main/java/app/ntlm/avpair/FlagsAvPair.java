/*
 * Carries a 32-bit flags value held as a Long, always written with length 4.
 */
package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class FlagsAvPair extends AvPair {

    FlagsAvPair() {
        super(AvId.MsvAvFlags);
    }

    public FlagsAvPair(long value) {
        super(AvId.MsvAvFlags, value);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.putUInt16((int) avId.getValue());
        buffer.putUInt16(4);
        buffer.putUInt32((Long) value);
    }

    /**
     * avSize is not used: exactly four bytes are read as an unsigned 32-bit value, whatever length
     * was declared.
     */
    public AvPair read(Buffer buffer) throws Buffer.BufferException {
        int avSize = buffer.readUInt16();
        value = buffer.readUInt32();
        return this;
    }
}
