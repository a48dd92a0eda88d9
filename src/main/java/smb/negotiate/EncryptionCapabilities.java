package smb.negotiate;

import com.hierynomus.mssmb2.SMB3EncryptionCipher;
import com.hierynomus.mssmb2.messages.negotiate.SMB2NegotiateContextType;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Context format:
 *
 *   Cipher count[uint16]
 *   Cipher id[uint16] per cipher
 */
public class EncryptionCapabilities extends NegotiateContext {

    private List<SMB3EncryptionCipher> ciphers;




    public EncryptionCapabilities() {
        super(SMB2NegotiateContextType.SMB2_ENCRYPTION_CAPABILITIES);
        ciphers = new ArrayList<>();
    }

    /**
     * The list is kept as given, so later reads append to the caller's list.
     */
    public EncryptionCapabilities(List<SMB3EncryptionCipher> ciphers) {
        super(SMB2NegotiateContextType.SMB2_ENCRYPTION_CAPABILITIES);
        this.ciphers = ciphers;
    }

    @Override
    protected void readBody(SMBBuffer buffer, int bl)
            throws Buffer.BufferException
    {
        // No reserved bytes follow the count here, unlike CompressionCapabilities.
        int count = buffer.readUInt16();
        for (int i=0; i<count; i++) {
            SMB3EncryptionCipher cipher = com.hierynomus.protocol.commons.EnumWithValue.EnumUtils.valueOf(
                    buffer.readUInt16(), SMB3EncryptionCipher.class, null);
            ciphers.add(cipher);
        }
    }

    @Override
    protected int writeBody(SMBBuffer buffer) {
        // At least one cipher is required to write.
        if (ciphers == null || ciphers.isEmpty()) {
            throw new IllegalStateException("Cannot serialize an empty or null cipherList");
        }
        buffer.putUInt16(ciphers.size());
        for (SMB3EncryptionCipher c : ciphers) {
            buffer.putUInt16((int) c.getValue());
        }
        // Count field plus two bytes per cipher, so three ciphers give 2 + 6 = 8.
        return 2 + 2 * ciphers.size();
    }

    public List<SMB3EncryptionCipher> getCiphers() {
        return ciphers;
    }
}
