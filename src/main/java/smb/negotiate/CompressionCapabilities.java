package smb.negotiate;

import com.hierynomus.mssmb2.SMB3CompressionAlgorithm;
import com.hierynomus.mssmb2.messages.negotiate.SMB2NegotiateContextType;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Context format:
 *
 *   Algorithm count[uint16]
 *   6 bytes skipped on read, written as zeros
 *   Compression algorithm[uint16] per algorithm
 */
public class CompressionCapabilities extends NegotiateContext {

    private List<SMB3CompressionAlgorithm> algorithms = new ArrayList<>();


    CompressionCapabilities() {
        super(SMB2NegotiateContextType.SMB2_COMPRESSION_CAPABILITIES);
    }

    @Override
    protected void readBody(SMBBuffer buffer, int blen) throws Buffer.BufferException {
        final int count = buffer.readUInt16();
        // These two skips are the 6 bytes after Algorithm count.
        buffer.skip(2);
        buffer.skip(4);
        // Entries are appended, so a second read keeps the algorithms from the first.
        for (int i=0; i<count; i++) {
            int tmp = buffer.readUInt16();
            SMB3CompressionAlgorithm tAlg = com.hierynomus.protocol.commons.EnumWithValue.EnumUtils.valueOf(tmp, SMB3CompressionAlgorithm.class, null);
            // An unknown algorithm id stops the read with IllegalStateException.
            if (tAlg == null)
                throw new IllegalStateException(String.format("Unknown SMB3CompressionAlgorithm with value '%d'", tmp));
            algorithms.add(tAlg);
        }
    }

    @Override
    protected int writeBody(SMBBuffer buffer) {
        if (algorithms == null) {
            throw new IllegalStateException("Cannot write a null compressionAlgorithms array");
        }
        final int alen = algorithms.size();
        buffer.putUInt16(alen);
        buffer.putReserved2();
        buffer.putReserved4();
        for (SMB3CompressionAlgorithm i : algorithms) {
            buffer.putUInt16((int) i.getValue());
        }

        // Count plus the 6 zero bytes make 8, so two algorithms give 8 + 4 = 12.
        return 8 + 2*alen;
    }


    /**
     * Returns the live list, not a copy; write uses whatever it holds at that moment.
     */
    public List<SMB3CompressionAlgorithm> getAlgorithms() {
        return algorithms;
    }
}
