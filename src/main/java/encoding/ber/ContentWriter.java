/*
 * Base for ASN.1 content writers. Subclasses report an object's content length and write that
 * content to a TlvWriter, with the constructor's encoder available.
 */
package encoding.ber;

import java.io.IOException;

import com.hierynomus.asn1.encodingrules.ASN1Encoder;
import com.hierynomus.asn1.types.ASN1Object;

public abstract class ContentWriter {
    protected final ASN1Encoder context;

    public ContentWriter(ASN1Encoder context) {
        this.context = context;
    }

    public abstract void writeContent(ASN1Object container, TlvWriter writer)
            throws IOException;

    public abstract int contentLength(ASN1Object container)
            throws IOException;
}
