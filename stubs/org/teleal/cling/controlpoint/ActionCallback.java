// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.controlpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteService;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One action call: run() posts the SOAP request for the invocation's inputs to the service's
 * controlURL and calls success(invocation) with the outputs filled in, or failure(invocation,
 * response or null, message).
 */
public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    protected ActionCallback(ActionInvocation actionInvocation) {
        this(actionInvocation, null);
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    /** Asked before failure() when a call got no good answer: true when it was sent again instead. */
    protected boolean retry() {
        return false;
    }

    /** Whether the outputs are read from the response; ActionCallbackNotResponse does not. */
    protected boolean readsResponse() {
        return true;
    }

    @Override
    public void run() {
        ActionInvocation<?> invocation = actionInvocation;
        // Any service that is not a RemoteService, a LocalService included, ends in failure here.
        // Public Cling instead runs an action on a LocalService in-process.
        if (invocation == null || !(invocation.getAction().getService() instanceof RemoteService)) {
            failure(invocation, null, "No service to call");
            return;
        }
        RemoteService service = (RemoteService) invocation.getAction().getService();
        String type = service.getServiceType().toString();
        String name = invocation.getAction().getName();
        StringBuilder args = new StringBuilder();
        for (Map.Entry<String, ActionArgumentValue> e : invocation.getInputMap().entrySet()) {
            Object v = e.getValue().getValue();
            String text = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v == null ? "" : v.toString();
            args.append('<').append(e.getKey()).append('>').append(escape(text)).append("</").append(e.getKey()).append('>');
        }
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
            + "<u:" + name + " xmlns:u=\"" + type + "\">" + args + "</u:" + name + "></s:Body></s:Envelope>";
        HttpURLConnection connection = null;
        boolean succeeded = false;
        try {
            // The request is posted straight through HttpURLConnection with fixed 5-second connect
            // and 15-second read timeouts, and the control point set on this callback plays no
            // part in the call. Public Cling instead sends it through the control point's protocol
            // factory.
            connection = (HttpURLConnection) service.getControlURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + type + "#" + name + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            UpnpResponse response = new UpnpResponse(code, connection.getResponseMessage());
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            Element envelope = null;
            if (in != null && (code != 200 || readsResponse())) {
                try (InputStream stream = in) {
                    envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
                } catch (Exception e) {
                    if (code == 200) throw new IOException("Bad SOAP response: " + e);
                }
            }
            if (code == 200) {
                Element result = envelope == null ? null : find(envelope, name + "Response");
                if (result != null) {
                    for (Node n = result.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element) invocation.setOutput(local(n), n.getTextContent());
                    }
                }
                succeeded = true;
            } else {
                Element error = envelope == null ? null : find(envelope, "UPnPError");
                String message = error == null ? "Error: " + response.getResponseDetails()
                    : "Error: " + text(error, "errorCode") + " " + text(error, "errorDescription");
                invocation.setFailure(message);
                if (!retry()) failure(invocation, response, message);
            }
        } catch (IOException | RuntimeException e) {
            String message = "Connection error: " + e;
            invocation.setFailure(message);
            if (!retry()) failure(invocation, null, message);
        } finally {
            if (connection != null) connection.disconnect();
        }
        // outside the try: a fault in the app's handler is the app's, not a failed call
        if (succeeded) success(invocation);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String local(Node n) {
        String name = n.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element find(Element e, String name) {
        if (local(e).equals(name)) return e;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element found = find((Element) n, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Element e, String name) {
        Element found = find(e, name);
        return found == null ? "" : found.getTextContent().trim();
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    @Override
    public String toString() {
        return "(ActionCallback) " + actionInvocation;
    }
}
