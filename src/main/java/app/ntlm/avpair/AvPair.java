/*
 * Base for the NTLM AV_PAIR types. Each subclass fixes its AvId, keeps its payload in value, and
 * writes the id, a 16-bit length and the payload in write; AvPairParser picks the subclass when
 * reading.
 */
package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public abstract class AvPair {

    protected AvId avId;
    protected Object value;


    public AvPair(AvId avId) {
        this.avId = avId;
    }

    public AvPair(AvId avId, Object value) {
        this.avId = avId;
        this.value = value;
    }

    public AvId getAvId() {
        return avId;
    }

    public Object getValue() {
        return value;
    }

    public abstract void write(Buffer buffer);

    @Override
    public String toString() {
        return "AvPair{" +
                "avId=" + avId.name() +
                ", value=" + value +
                '}';
    }
}
