package sybenex;

import org.bouncycastle.util.Arrays;

import up.ArrayHolderBase;

public class ShortArrayHolder
    extends ArrayHolderBase
{
    final short [] shorts;

    public ShortArrayHolder(short[] shorts)
    {
        super(true);
        // Copied here and again on read, so callers never share this array.
        this.shorts = Arrays.clone(shorts);
    }

    public short[] getShorts()
    {
        return Arrays.clone(shorts);
    }
}
