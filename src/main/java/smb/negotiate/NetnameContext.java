package smb.negotiate;

import com.hierynomus.mssmb2.messages.negotiate.SMB2NegotiateContextType;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;
import com.hierynomus.protocol.commons.Charsets;

public class NetnameContext extends NegotiateContext {

    /**
     * Null until readBody runs; writeBody needs it set.
     */
    private String netName;


    NetnameContext() {
        super(SMB2NegotiateContextType.SMB2_NETNAME_NEGOTIATE_CONTEXT_ID);
    }

    @Override
    protected void readBody(SMBBuffer buffer, int blen)
            throws Buffer.BufferException
    {
        netName = new String(buffer.readRawBytes(blen), Charsets.UTF_16LE);
    }

    @Override
    protected int writeBody(SMBBuffer buffer) {
        buffer.putNullTerminatedString(netName, Charsets.UTF_16LE);
        // length() counts UTF-16 code units, so "srv" gives 2 + 6 = 8.
        return 2 + 2 * netName.length();
    }
}
