/*
 * Encodes name-style AV_PAIRs as UTF-16LE strings under whichever AvId the parser or the caller
 * supplies.
 */
package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.Charsets;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class DomainAvPair extends AvPair {

    DomainAvPair(AvId avId) {
        super(avId);
    }

    public DomainAvPair(AvId avId, String value) {
        super(avId, value);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.putUInt16((int) avId.getValue());
        // The length field counts bytes, two per UTF-16 unit: "CORP" is written with length 8.
        buffer.putUInt16(((String) value).length() * 2);
        buffer.putString((String) value, Charsets.UTF_16LE);
    }

    public DomainAvPair read(Buffer buffer) throws Buffer.BufferException {
        int strLength = buffer.readUInt16();
        // This reverses write: a length of 8 reads 8 / 2 = 4 chars.
        value = buffer.readString(Charsets.UTF_16LE, strLength / 2);
        return this;
    }
}
