/*
 * Wraps a short array as a private Bouncy Castle key parameter, copying it on construction and in
 * getShorts.
 */
package sybenex;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public class ShortArrayHolder
    extends AsymmetricKeyParameter
{
    final short [] shorts;

    public ShortArrayHolder(short[] shorts)
    {
        super(true);
        this.shorts = Arrays.clone(shorts);
    }

    public short[] getShorts()
    {
        return Arrays.clone(shorts);
    }
}
