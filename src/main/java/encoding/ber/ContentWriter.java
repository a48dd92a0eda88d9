package encoding.ber;

import java.io.IOException;

import tlv.TlvContext;
import tlvmodel.TlvElement;

/**
 * writeContent must emit exactly contentLength bytes, because the length is written first.
 */
public abstract class ContentWriter {
    protected final TlvContext context;

    public ContentWriter(TlvContext context) {
        this.context = context;
    }

    public abstract void writeContent(TlvElement container, TlvWriter writer)
            throws IOException;

    public abstract int contentLength(TlvElement container)
            throws IOException;
}
