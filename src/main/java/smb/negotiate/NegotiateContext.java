package smb.negotiate;

import com.hierynomus.mssmb2.messages.negotiate.SMB2NegotiateContextType;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;
import com.hierynomus.smbj.common.SMBRuntimeException;

/**
 * Negotiate context layout:
 *
 *   Type[uint16]
 *   Data length[uint16]
 *   Reserved (4 bytes)
 *   Data
 *   Padding up to an 8-byte boundary (read only)
 */
public abstract class NegotiateContext {

    private SMB2NegotiateContextType contextType;

    public static NegotiateContext parse(SMBBuffer buffer)
            throws Buffer.BufferException
    {
        // Type is consumed only here, so each subclass read starts at Data length.
        int type = buffer.readUInt16();
        SMB2NegotiateContextType contextType = com.hierynomus.protocol.commons.EnumWithValue.EnumUtils.valueOf(type, SMB2NegotiateContextType.class, null);
        if (contextType == null) {
            throw new SMBRuntimeException("Unknown SMB2NegotiateContextType encountered: " + type + " / " + contextType);
        }
        return switch (contextType) {
            case SMB2_PREAUTH_INTEGRITY_CAPABILITIES -> new PreauthIntegrityCapabilities().read(buffer);
            case SMB2_ENCRYPTION_CAPABILITIES -> new EncryptionCapabilities().read(buffer);
            case SMB2_COMPRESSION_CAPABILITIES -> new CompressionCapabilities().read(buffer);
            case SMB2_NETNAME_NEGOTIATE_CONTEXT_ID -> new NetnameContext().read(buffer);
            default -> throw new SMBRuntimeException("Unknown SMB2NegotiateContextType encountered: " + type + " / " + contextType);
        };
    }

    /**
     * Consumes the Data length and Reserved fields; the returned length covers Data only.
     */
    private int readLengthAndSkip(SMBBuffer buffer) throws Buffer.BufferException {
        int len = buffer.readUInt16();
        buffer.skip(4);
        return len;
    }

    /**
     * Type, length and Reserved make up the 8 header bytes that write adds to blen.
     */
    private void writeHeader(SMBBuffer buffer, int length) {
        buffer.putUInt16((int) contextType.getValue());
        buffer.putUInt16(length);
        buffer.putReserved4();
    }

    protected NegotiateContext(SMB2NegotiateContextType contextType) {
        this.contextType = contextType;
    }

    protected abstract void readBody(SMBBuffer buffer, int bodyLength) throws Buffer.BufferException;

    protected abstract int writeBody(SMBBuffer buffer);

    public SMB2NegotiateContextType getContextType() {
        return contextType;
    }

    // deserialize from buffer, skipping trailing padding if present
    public final NegotiateContext read(SMBBuffer buffer)
            throws Buffer.BufferException
    {
        final int l = readLengthAndSkip(buffer);
        readBody(buffer, l);

        // Pads to an 8-byte boundary: a 6-byte body gives 2, a 16-byte body gives 0.
        int padLen = l % 8 == 0 ? 0 : 8 - (l % 8);
        if (padLen > 0 && buffer.available() >= padLen) {
            buffer.skip(padLen);
        }

        return this;
    }

    // serialize to buffer
    // no padding is written
    public final int write(SMBBuffer buffer) {
        // The body goes into its own buffer first because the header needs its length.
        SMBBuffer dataBuffer = new SMBBuffer();
        final int blen = writeBody(dataBuffer);
        writeHeader(buffer, blen);
        buffer.putBuffer(dataBuffer);
        // Callers writing several contexts in a row must add the padding between them themselves.
        return 8 + blen;
    }
}
