// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.DeviceCustomAttribute;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a device description (the XML at an SSDP LOCATION) over HTTP into a RemoteDevice with its
 * services and embedded devices. A device with a ContentDirectory also gets its SCPD read, to know
 * whether it declares Search.
 */
public class DeviceDescriptionReader {

    public static RemoteDevice read(UDN udn, URL location, int maxAgeSeconds) throws Exception {
        Element root = fetch(location).getDocumentElement();
        Element device = child(root, "device");
        if (device == null) throw new IOException("No <device> in " + location);
        RemoteDevice result = device(device, location, maxAgeSeconds);
        if (!result.getIdentity().getUdn().equals(udn)) {
            throw new IOException("Description of " + udn + " names " + result.getIdentity().getUdn());
        }
        SsdpDeviceInfo.getInstance().setName(udn, result.getDetails().getFriendlyName());
        return result;
    }

    static Document fetch(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            return factory.newDocumentBuilder().parse(in);
        } finally {
            connection.disconnect();
        }
    }

    private static RemoteDevice device(Element e, URL location, int maxAge) throws Exception {
        List<RemoteService> services = new ArrayList<>();
        for (Element s : children(child(e, "serviceList"), "service")) {
            services.add(new RemoteService(ServiceType.valueOf(text(s, "serviceType")), text(s, "serviceId"),
                uri(text(s, "SCPDURL")), uri(text(s, "controlURL")), uri(text(s, "eventSubURL"))));
        }
        List<RemoteDevice> embedded = new ArrayList<>();
        for (Element d : children(child(e, "deviceList"), "device")) {
            embedded.add(device(d, location, maxAge));
        }
        List<Icon> icons = new ArrayList<>();
        for (Element i : children(child(e, "iconList"), "icon")) {
            icons.add(new Icon(text(i, "mimetype"), number(text(i, "width")), number(text(i, "height")), uri(text(i, "url"))));
        }
        DeviceDetails details = new DeviceDetails(text(e, "friendlyName"), text(e, "manufacturer"),
            new ModelDetails(text(e, "modelName"), text(e, "modelDescription"), text(e, "modelNumber")),
            text(e, "serialNumber"));
        RemoteDevice device = new RemoteDevice(
            new RemoteDeviceIdentity(UDN.valueOf(text(e, "UDN")), maxAge, location),
            DeviceType.valueOf(text(e, "deviceType")), details, icons.toArray(new Icon[0]),
            services.toArray(new RemoteService[0]), embedded.toArray(new RemoteDevice[0]));
        device.customAttribute = new DeviceCustomAttribute();
        for (RemoteService s : services) {
            if (s.getServiceType().getType().equals("ContentDirectory") && s.getDescriptorURI() != null) {
                Set<String> actions = declaredActions(new URL(location, s.getDescriptorURI().toString()));
                s.setDeclaredActions(actions);
                device.customAttribute.bSupportSearch = actions.contains("Search");
            }
        }
        return device;
    }

    private static Set<String> declaredActions(URL scpd) {
        Set<String> names = new HashSet<>();
        try {
            for (Element action : children(child(fetch(scpd).getDocumentElement(), "actionList"), "action")) {
                names.add(text(action, "name"));
            }
        } catch (Exception ignored) {
        }
        return names;
    }

    private static URI uri(String s) {
        return s == null ? null : URI.create(s.replace(" ", "%20"));
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String name(Node n) {
        String name = n.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(name(n))) return (Element) n;
        }
        return null;
    }

    static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        if (parent == null) return result;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(name(n)))) result.add((Element) n);
        }
        return result;
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }
}
