/*
 * Base for readers that build an ASN1Object from a tag and its raw value bytes, with the decoder
 * kept as context.
 */
package encoding.ber;

import com.hierynomus.asn1.encodingrules.ASN1Decoder;
import com.hierynomus.asn1.types.ASN1Object;
import com.hierynomus.asn1.types.ASN1Tag;

public abstract class TlvReader {

    protected ASN1Decoder context;

    public TlvReader(ASN1Decoder context) {
        this.context = context;
    }

    public abstract ASN1Object readElement(ASN1Tag header, byte[] value);
}
