/*
 * Wraps a byte array as a non-private Bouncy Castle key parameter, copying it both on construction
 * and on read.
 */
package sybenex;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public class ByteArrayHolder
    extends AsymmetricKeyParameter
{
    final byte[] bytes;

    public ByteArrayHolder(byte[] bytes)
    {
        super(false);
        this.bytes = Arrays.clone(bytes);
    }

    public byte[] getBytes()
    {
        return Arrays.clone(bytes);
    }
}
