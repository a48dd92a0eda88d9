package app.ntlm.avpair;

import com.hierynomus.msdtyp.MsDataTypes;
import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class TimestampAvPair extends AvPair {


    TimestampAvPair() {
        super(AvId.MsvAvTimestamp);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.putUInt16((int) avId.getValue());
        // The length is always 8. Value must be a FileTime, or the cast throws.
        buffer.putUInt16(8); // size
        MsDataTypes.putFileTime((com.hierynomus.msdtyp.FileTime) value, buffer);
    }

    public AvPair read(Buffer buffer) throws Buffer.BufferException {
        // The length is read and not checked.
        buffer.readUInt16(); // numBytes
        value = MsDataTypes.readFileTime(buffer);
        return this;
    }
}
