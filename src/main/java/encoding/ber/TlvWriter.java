package encoding.ber;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tlv.TlvContext;
import tlvmodel.TlvElement;
import tlvmodel.TlvHeader;

public class TlvWriter extends FilterOutputStream {

    private final TlvContext context;

    public TlvWriter(TlvContext context, OutputStream out) {
        super(out);
        this.context = context;
    }

    /**
     * Minimum bytes to hold len: 255 gives 1, 256 gives 2.
     */
    private int byteCount(int len) {
        int bytes = 1;
        while(len > 255) {
            bytes++;
            len = len >> 8;
        }
        return bytes;
    }

    /**
     * Lengths below 127 take one byte; 127 and up write 0x80|byteCount, then big-endian bytes,
     * e.g. 300 gives 0x82 0x01 0x2C.
     */
    private void writeLength(final int len) throws IOException {
        if (len < 127) {
            write(len);
        } else {
            int bc = byteCount(len);

            write(bc | 0x80);
            while (bc > 0) {
                // write(int) keeps only the low 8 bits, so no mask is needed.
                int n = len >> ((bc - 1) * 8);
                write(n);
                bc--;
            }
        }
    }

    private void writeHeader(TlvHeader header) throws IOException {
        byte b = (byte) (header.getTagClass().getValue() | header.getTagForm().getValue() | header.getTagNumber());
        write(b);
    }

    public void writeElement(TlvElement element) throws IOException {
        writeHeader(element.getHeader());

        // The length goes out before the content, so both calls must agree.
        final ContentWriter contentWriter = element.getHeader().getContentWriter(context);
        writeLength(contentWriter.contentLength(element));
        contentWriter.writeContent(element, this);
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        out.write(b, off, len); // Avoid the bad default implementation
    }
}
