/*
 * Builds a DeviceInfo for a discovered device by downloading its XML description, reading each
 * service's type and addresses, and downloading the action list of each supported service. fetch
 * checks the location first, then defers all network and parsing work to a Single on the io
 * scheduler. xml performs one HTTP request and returns the root element. child and text walk only
 * direct children to pull values out. The finished DeviceInfo is put into DeviceStore before the
 * Single emits it.
 */
package device;

import com.zentalia.wiimu.common.support.dlna.discovery.device.info.ActionInfo;
import com.zentalia.wiimu.common.support.dlna.discovery.device.info.Argument;
import com.zentalia.wiimu.common.support.dlna.discovery.device.info.DeviceInfo;
import com.zentalia.wiimu.common.support.dlna.discovery.device.info.ServiceInfo;
import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.DiscoveryInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import discovery.ServiceTypes;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a found device's description from its location, and the action lists (SCPD) of the
 * services the app uses, into a DeviceInfo kept in DeviceStore.
 */
public abstract class DeviceFetcher {

    /**
     * One client is shared by every request, so its connection pool and any configured cache serve
     * all description and action-list reads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** cacheControl: null to accept a cached description, FORCE_NETWORK to read it again. */
    public static Single<DeviceInfo> fetch(DiscoveryInfo label, CacheControl cacheControl) throws IOException {
        // This check runs when fetch is called, so a missing location reaches the caller as a
        // thrown IOException rather than as an error of the Single.
        if (label.getLocation() == null) throw new IOException("device " + label.getUuid() + " has no description location");
        // Nothing is downloaded until the Single is subscribed. Any exception in the callable,
        // including a failed action-list read, fails the Single, and no DeviceInfo is stored.
        return Single.fromCallable(() -> {
            // Relative control and SCPD paths resolve against the description's location. An
            // absolute address replaces it, and an empty one resolves to the location itself.
            URL base = new URL(label.getLocation());
            // Without a device element, the service list stays empty and the device is still
            // stored.
            Element device = child(xml(label.getLocation(), cacheControl), "device");
            List<ServiceInfo> services = new ArrayList<>();
            Element list = device == null ? null : child(device, "serviceList");
            for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                String type = text((Element) n, "serviceType");
                ServiceInfo service = new ServiceInfo(type, new URL(base, text((Element) n, "controlURL")).toString(),
                    new URL(base, text((Element) n, "SCPDURL")).toString());
                // Only supported service types get their action list downloaded; the rest are
                // stored with no actions set.
                if (ServiceTypes.isSupportedService(type)) service.setActions(actions(service.getScpdUrl(), cacheControl));
                services.add(service);
            }
            DeviceInfo info = new DeviceInfo(label.getUuid(), services);
            DeviceStore.put(info);
            return info;
        }).subscribeOn(Schedulers.io());
    }

    private static List<ActionInfo> actions(String scpdUrl, CacheControl cacheControl) throws Exception {
        List<ActionInfo> actions = new ArrayList<>();
        Element list = child(xml(scpdUrl, cacheControl), "actionList");
        for (Node a = list == null ? null : list.getFirstChild(); a != null; a = a.getNextSibling()) {
            if (!(a instanceof Element)) continue;
            List<Argument> arguments = new ArrayList<>();
            Element args = child((Element) a, "argumentList");
            // Each argument keeps its name and direction; a missing tag gives an empty string.
            for (Node g = args == null ? null : args.getFirstChild(); g != null; g = g.getNextSibling()) {
                if (g instanceof Element) arguments.add(new Argument(text((Element) g, "name"), text((Element) g, "direction")));
            }
            actions.add(new ActionInfo(text((Element) a, "name"), arguments));
        }
        return actions;
    }

    private static Element xml(String url, CacheControl cacheControl) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        // With a null cacheControl, the request carries no cache directive of its own.
        if (cacheControl != null) request.cacheControl(cacheControl);
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            // A non-success status or an absent body becomes an IOException naming the code and
            // address.
            if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code() + " for " + url);
            try (InputStream in = response.body().byteStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (ParserConfigurationException e) {
                    // Android's own parser does not know these features; it reads no external entities.
                }
                // Namespace-unaware parsing makes getNodeName return the tag as written, which is
                // what child compares against. A prefixed tag such as "x:device" would not match
                // "device".
                factory.setNamespaceAware(false);
                return factory.newDocumentBuilder().parse(in).getDocumentElement();
            }
        }
    }

    /**
     * Returns the first direct child element with that exact name, or null. Deeper elements are
     * never searched.
     */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) return (Element) n;
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        // A missing element yields an empty string; present text is trimmed of surrounding
        // whitespace.
        return e == null ? "" : e.getTextContent().trim();
    }
}
