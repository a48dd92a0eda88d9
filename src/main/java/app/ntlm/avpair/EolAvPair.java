/*
 * Marks the end of an AV_PAIR list, written as the id followed by a zero length.
 */
package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class EolAvPair extends AvPair {


    public EolAvPair() {
        super(AvId.MsvAvEOL);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.putUInt16((int) avId.getValue());
        buffer.putUInt16(0);
    }

    /**
     * Only the length field is consumed, and its value is ignored; no payload bytes are read.
     */
    public AvPair read(Buffer buffer) throws Buffer.BufferException {
        buffer.readUInt16(); // Avpair length
        return this;
    }
}
