package smb.negotiate;

import com.hierynomus.mssmb2.SMB3EncryptionCipher;
import com.hierynomus.mssmb2.messages.negotiate.SMB2NegotiateContextType;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.b_2;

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
    protected void readBody(b_2 buffer, int bl)
            throws Buffer.BufferException
    {
        // No reserved bytes follow the count here, unlike CompressionCapabilities.
        int count = buffer.I();
        for (int i=0; i<count; i++) {
            SMB3EncryptionCipher cipher = x3.c_2.a_2.f(
                    buffer.I(), SMB3EncryptionCipher.class, null);
            ciphers.add(cipher);
        }
    }

    @Override
    protected int writeBody(b_2 buffer) {
        // At least one cipher is required to write.
        if (ciphers == null || ciphers.isEmpty()) {
            throw new IllegalStateException("Cannot serialize an empty or null cipherList");
        }
        buffer.r(ciphers.size());
        for (SMB3EncryptionCipher c : ciphers) {
            buffer.r((int) c.getValue());
        }
        // Count field plus two bytes per cipher, so three ciphers give 2 + 6 = 8.
        return 2 + 2 * ciphers.size();
    }

    public List<SMB3EncryptionCipher> getCiphers() {
        return ciphers;
    }
}
