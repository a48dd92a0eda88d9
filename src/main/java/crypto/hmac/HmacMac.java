/*
 * Computes an HMAC over whatever MessageDigest it is given, using a 64-byte block. init derives
 * the inner and outer pads from the key and primes the digest with the inner pad, and update calls
 * stream message bytes into that digest. doFinal hashes the inner result under the outer pad and
 * then primes the digest again, so the same key serves the next message. reset drops any message
 * bytes fed so far but keeps the pads, and with them the key.
 */
package crypto.hmac;

import com.hierynomus.security.SecurityException;

import com.hierynomus.security.Mac;
import com.hierynomus.security.MessageDigest;

public class HmacMac implements Mac {

    private byte[] innerPad = new byte[64];
    private byte[] outerPad = new byte[64];

    private MessageDigest digest;

    public HmacMac(MessageDigest digest) {
        this.digest = digest;
    }

    public void resetInnerPad() {
        digest.reset();
        digest.update(innerPad, 0, innerPad.length);
    }

    @Override
    public void reset() {
        resetInnerPad();
    }

    @Override
    public void update(byte b) {
        digest.update(b);
    }

    @Override
    public void init(byte[] key) throws SecurityException {
        if (key == null) {
            throw new SecurityException("Missing key data");
        }

        int i = 0;
        int len = Math.min(key.length, 64);
        for (; i<len; i++) {
            innerPad[i] = (byte) (key[i] ^ 0x36);
            outerPad[i] = (byte) (key[i] ^ 0x5C);
        }
        // Positions past the end of the key take the bare pad constants. For example, a 20-byte
        // key leaves bytes 20 to 63 as 0x36 in the inner pad and 0x5C in the outer pad.
        for (; i<64; i++) {
            innerPad[i] = (byte) 0x36;
            outerPad[i] = (byte) 0x5C;
        }

        resetInnerPad();
    }

    @Override
    public byte[] doFinal() {
        try {
            byte[] digestedInnerPad = digest.digest();
            // H(K XOR opad, H(K XOR ipad, text))
            digest.update(outerPad);
            digest.update(digestedInnerPad);
            return digest.digest();
        } finally {
            // Reset the digest for use with the next message!
            resetInnerPad();
        }
    }

    @Override
    public void update(byte[] input) {
        digest.update(input);
    }

    @Override
    public void update(byte[] input, int inOff, int len) {
        digest.update(input, inOff, len);
    }
}
