/*
 * Writes ASN.1 elements onto an output stream as tag, length and content. writeElement emits a
 * single tag byte built from the tag's class, encoding and number. It then asks the tag's
 * serializer for the content length, writes that length, and lets the serializer write the content
 * into this stream.
 */
package encoding.ber;

import java.io.IOException;
import java.io.OutputStream;

import com.hierynomus.asn1.ASN1OutputStream;
import com.hierynomus.asn1.ASN1Serializer;
import com.hierynomus.asn1.encodingrules.ASN1Encoder;
import com.hierynomus.asn1.types.ASN1Object;
import com.hierynomus.asn1.types.ASN1Tag;

public class TlvWriter extends ASN1OutputStream {

    private final ASN1Encoder context;

    public TlvWriter(ASN1Encoder context, OutputStream out) {
        super(context, out);
        this.context = context;
    }

    private int byteCount(int len) {
        int bytes = 1;
        while(len > 255) {
            bytes++;
            len = len >> 8;
        }
        return bytes;
    }

    /**
     * Lengths below 127 take one byte. Longer ones take a count byte ORed with 0x80, followed by
     * the length in big-endian bytes, each written through write(int), which keeps the low 8 bits.
     * For example, 300 gives 0x82 0x01 0x2C, and 127 itself takes the long form 0x81 0x7F.
     */
    private void writeLength(final int len) throws IOException {
        if (len < 127) {
            write(len);
        } else {
            int bc = byteCount(len);

            write(bc | 0x80);
            while (bc > 0) {
                int n = len >> ((bc - 1) * 8);
                write(n);
                bc--;
            }
        }
    }

    private void writeHeader(ASN1Tag header) throws IOException {
        byte b = (byte) (header.getAsn1TagClass().getValue() | header.getAsn1Encoding().getValue() | header.getTag());
        write(b);
    }

    public void writeElement(ASN1Object element) throws IOException {
        writeHeader(element.getTag());

        final ASN1Serializer contentWriter = element.getTag().newSerializer(context);
        writeLength(contentWriter.serializedLength(element));
        contentWriter.serialize(element, this);
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        out.write(b, off, len); // Avoid the bad default implementation
    }
}
