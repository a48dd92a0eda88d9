/*
 * Reads and writes the SMB 3.1.1 preauthentication integrity negotiate context, whose body lists
 * hash algorithm ids and a salt. The no-argument constructor starts with an empty list for
 * readBody to fill while parsing. The two-argument form takes the list and salt to send, and
 * writeBody refuses an empty or null list.
 */
package smb.negotiate;

import com.hierynomus.mssmb2.SMB3HashAlgorithm;
import com.hierynomus.mssmb2.messages.negotiate.SMB2NegotiateContextType;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Context format:
 *
 *   Hash algorithm count[uint16]
 *   Salt length[uint16]
 *   Hash algorithm id[uint16] per algorithm
 *   Salt
 */
public class PreauthIntegrityCapabilities extends NegotiateContext {

    private List<SMB3HashAlgorithm> hashAlgorithms;

    private byte[] salt;

    public PreauthIntegrityCapabilities() {
        super(SMB2NegotiateContextType.SMB2_PREAUTH_INTEGRITY_CAPABILITIES);
        hashAlgorithms = new ArrayList<>();
    }

    public PreauthIntegrityCapabilities(List<SMB3HashAlgorithm> hashAlgorithms, byte[] salt) {
        super(SMB2NegotiateContextType.SMB2_PREAUTH_INTEGRITY_CAPABILITIES);
        this.hashAlgorithms = hashAlgorithms;
        this.salt = salt;
    }

    @Override
    protected void readBody(SMBBuffer buffer, int bodyLength)
            throws Buffer.BufferException
    {
        // Both lengths are read first because the ids sit between the length fields and the salt.
        int count = buffer.readUInt16();
        int saltLength = buffer.readUInt16();
        for (int i = 0; i < count; i++) {
            // An id that matches no known algorithm is added as null, so the list can hold nulls.
            hashAlgorithms.add(com.hierynomus.protocol.commons.EnumWithValue.EnumUtils.valueOf(
                    buffer.readUInt16(), SMB3HashAlgorithm.class, null));
        }
        salt = buffer.readRawBytes(saltLength);
    }

    @Override
    protected int writeBody(SMBBuffer buffer) {
        if (hashAlgorithms == null || hashAlgorithms.isEmpty()) {
            throw new IllegalStateException("Cannot serialize an empty or null hashAlgorithmList");
        }
        // A null salt writes length 0 and no bytes.
        int saltLength = salt == null ? 0 : salt.length;
        buffer.putUInt16(hashAlgorithms.size());
        buffer.putUInt16(saltLength);
        for (SMB3HashAlgorithm algorithm : hashAlgorithms) {
            buffer.putUInt16((int) algorithm.getValue());
        }
        if (saltLength > 0) {
            buffer.putRawBytes(salt);
        }
        // The body size is two 2-byte length fields, plus 2 bytes per id, plus the salt; for
        // example, one algorithm and a 32-byte salt give 4 + 2 + 32 = 38.
        return 4 + 2 * hashAlgorithms.size() + saltLength;
    }

    public List<SMB3HashAlgorithm> getHashAlgorithms() {
        return hashAlgorithms;
    }

    public byte[] getSalt() {
        return salt;
    }
}
