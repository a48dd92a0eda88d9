/*
 * Reads LastChangeParser.parseXmlPayload's map, keyed by each variable's local name, and checks
 * that broken XML throws rather than returning empty.
 */
package upnp.event;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.teleal.cling.transport.spi.UnsupportedDataException;

// The speaker's LastChange events (AVTransport / RenderingControl) as the play views read them.
public class LastChangeParserTest {

    @Test
    public void readsEachInstanceVariableWithoutItsPrefixAndAMissingValAsEmpty() {
        // The namespaced rcs:Volume is keyed as Volume, and Mute, which has no val, maps to "". A
        // size of 3 shows InstanceID itself is not counted as a variable.
        Map values = LastChangeParser.parseXmlPayload("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\""
                + " xmlns:rcs=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">"
                + "<TransportState val=\"PLAYING\"/><rcs:Volume val=\"35\"/><Mute/></InstanceID></Event>");

        assertEquals("PLAYING", values.get("TransportState"));
        assertEquals("35", values.get("Volume"));
        assertEquals("", values.get("Mute"));
        assertEquals(3, values.size());
    }

    @Test(expected = UnsupportedDataException.class)
    public void aMalformedEventIsRefusedNotReadAsEmpty() {
        // TransportState is never closed, so the XML is not well-formed.
        LastChangeParser.parseXmlPayload("<Event><InstanceID val=\"0\"><TransportState val=\"PLAYING\"></Event>");
    }
}
