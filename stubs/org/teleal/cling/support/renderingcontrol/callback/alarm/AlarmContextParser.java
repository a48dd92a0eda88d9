// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the AlarmContext a device returns for its alarm queue: a root element holding one element
 * per alarm, whose children Name, Context, Method, DeviceSource, Volume, PlayTime, Enable, Trigger,
 * DaysSpecial and UTCTime carry the AlarmInfo fields (enum values by name).
 */
public class AlarmContextParser {

    public static List<AlarmInfo> parse(String xml) throws Exception {
        List<AlarmInfo> alarms = new ArrayList<>();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            AlarmInfo alarm = new AlarmInfo();
            alarm.setName(text(e, "Name"));
            alarm.setContext(text(e, "Context"));
            String method = text(e, "Method");
            if (!method.isEmpty()) alarm.setMethod(AlarmInfo.AlarmMethod.valueOf(method));
            alarm.setDeviceSource(text(e, "DeviceSource"));
            String volume = text(e, "Volume");
            if (!volume.isEmpty()) alarm.setVolume(Integer.parseInt(volume));
            alarm.setPlayTime(text(e, "PlayTime"));
            String enable = text(e, "Enable");
            if (!enable.isEmpty()) alarm.setEnable(AlarmInfo.AlarmEnable.valueOf(enable));
            String trigger = text(e, "Trigger");
            if (!trigger.isEmpty()) alarm.setTrigger(AlarmInfo.AlarmTrigger.valueOf(trigger));
            alarm.setDaysSpecial(text(e, "DaysSpecial"));
            alarm.setUTCTime(text(e, "UTCTime"));
            alarms.add(alarm);
        }
        return alarms;
    }

    private static String text(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return n.getTextContent().trim();
        }
        return "";
    }
}
