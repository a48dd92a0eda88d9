package encoding.ber;

import tlv.TlvCodec;
import tlvmodel.TlvElement;
import tlvmodel.TlvHeader;

public abstract class TlvReader {

    protected TlvCodec context;

    public TlvReader(TlvCodec context) {
        this.context = context;
    }

    /**
     * Builds an element from an already split header and raw value bytes.
     */
    public abstract TlvElement readElement(TlvHeader header, byte[] value);
}
