/*
 * Decodes one NTLM AV_PAIR from a Buffer. It reads the 16-bit AvId itself and leaves the 16-bit
 * length and the payload to the chosen subclass's read.
 */
package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public abstract class AvPairParser {


    public static AvPair parse(Buffer buffer) throws Buffer.BufferException {
        int avIdOrdinal = buffer.readUInt16();

        // An id with no AvId constant yields the null default and is rejected; by then the buffer
        // has already moved past the id.
        final AvId avId = com.hierynomus.protocol.commons.EnumWithValue.EnumUtils.valueOf(avIdOrdinal, AvId.class, null);
        if (avId == null) {
            throw new IllegalStateException("Encountered unknown AvId: " + avIdOrdinal);
        }

        // The six name-style ids share DomainAvPair, which keeps the exact id it was given; a
        // known id with no case here reaches default and throws.
        switch (avId) {
            case MsvAvEOL:
                return new EolAvPair().read(buffer);
            case MsvAvNbComputerName:
            case MsvAvNbDomainName:
            case MsvAvDnsComputerName:
            case MsvAvDnsDomainName:
            case MsvAvDnsTreeName:
            case MsvAvTargetName:
                return new DomainAvPair(avId).read(buffer);
            case MsvAvFlags:
                return new FlagsAvPair().read(buffer);
            case MsvAvTimestamp:
                return new TimestampAvPair().read(buffer);
            case MsvAvSingleHost:
                return new SingleHostAvPair().read(buffer);
            case MsvAvChannelBindings:
                return new ChannelBindingsAvPair().read(buffer);
            default:
                throw new IllegalStateException("Encountered unhandled AvId: " + avId);
        }

    }
}
