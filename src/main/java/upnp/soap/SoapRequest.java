/*
 * Builds HTTP requests that invoke a UPnP SOAP action. A request comes from create and collects
 * named arguments; overrides then supply the body, headers, client and tag. Arguments keep their
 * insertion order, and those added one at a time are merged by name. The envelope body and the
 * Content-type and Soapaction headers appear only while both serviceType and actionName are
 * non-empty. A request without its own client or tag falls back to a static client and a static
 * tag shared by all instances.
 */
package upnp.soap;

import static utils.AppUtils2.isEmpty;
import static utils.AppUtils2.isNotEmpty;

import com.zentalia.wiimu.common.support.dlna.discovery.device.info.Argument;

import httpclient.HttpClientFactory;

import java.util.ArrayList;
import java.util.List;

import net.rentarex.HttpRequestBuilder;

import okhttp3.Headers;
import okhttp3.OkHttpClient;

import requestconfig.RequestDefaults;
import requestconfig.RequestTag;

public class SoapRequest extends HttpRequestBuilder {
    private static RequestTag defaultHttpClient = RequestDefaults.defaultTag();
    /**
     * cancelAll cancels queued and running calls of this shared client only. A request whose
     * client field holds a different client is not affected.
     */
    private static OkHttpClient sharedOkHttpClient = HttpClientFactory.newBuilder().build();
    private List<Argument> arguments;
    private String serviceType;
    private String actionName;

    protected SoapRequest(String url, String serviceType, String actionName) {
        super(url, null);
        this.serviceType = serviceType;
        this.actionName = actionName;
        this.setMediaType(RequestDefaults.SOAP_MEDIA_TYPE);
    }

    public static void cancelAll() {
        sharedOkHttpClient.dispatcher().cancelAll();
    }

    public static SoapRequest create(String url, String serviceType, String actionName) {
        return new SoapRequest(url, serviceType, actionName);
    }

    private Argument findArgument(String name) {
        // Scans the list and returns the first stored argument whose name equals name, comparing
        // case-sensitively. It returns null for an empty name or an empty list, so the first
        // argument added to a request is appended.
        return !isEmpty(name) && !isEmpty(this.arguments) ? this.arguments.stream().filter((argument) -> {
            return hasName(name, argument);
        }).findFirst().orElse(null) : null;
    }

    private void applyArgument(Argument argument) {
        this.addArgument(argument);
    }

    private static boolean hasName(String name, Argument argument) {
        // Calls equals on the searched name, so a stored argument with a null name never matches
        // and is never updated in place.
        return name.equals(argument.getName());
    }

    /**
     * When the current list is empty a copy of the given list is taken, so its duplicates stay;
     * otherwise entries are merged by name.
     */
    public SoapRequest addArguments(List<Argument> arguments) {
        // When isEmpty reports the input empty, the request is returned unchanged.
        if (isEmpty(arguments)) {
            return this;
        } else {
            if (isEmpty(this.arguments)) {
                this.arguments = new ArrayList<>(arguments);
            } else {
                // Merging goes through addArgument. For example, stored [A=1] plus input [A=2,
                // B=3] gives [A=2, B=3]: A keeps its position and its stored object gets the new
                // value, and B is appended. The copy on the other branch is shallow, so the object
                // updated here may be one the caller passed in earlier.
                arguments.forEach((argument) -> {
                    this.applyArgument(argument);
                });
            }

            return this;
        }
    }

    public boolean isValid() {
        // Both fields must be non-empty. This check decides whether getBody and getHeaders produce
        // SOAP content at all.
        return isNotEmpty(this.serviceType) && isNotEmpty(this.actionName);
    }

    @Override
    protected String getBody() {
        // An invalid request yields an empty body rather than a partial envelope. A new builder
        // runs on each call over the live argument list, so arguments added later show up in the
        // next body.
        return this.isValid() ? (new SoapRequest.SoapEnvelopeBuilder(this.serviceType,
                this.actionName, this.arguments)).build() : "";
    }

    @Override
    protected OkHttpClient getClient() {
        // Falls back lazily to the shared client and stores it, so later calls return that same
        // instance.
        if (this.client == null) {
            this.client = sharedOkHttpClient;
        }
        return this.client;
    }

    @Override
    protected RequestTag getTag() {
        // Same lazy fallback as getClient, using the shared default tag.
        if (this.tag == null) {
            this.tag = defaultHttpClient;
        }
        return this.tag;
    }

    @Override
    public Headers getHeaders() {
        // The headers are added on every call before delegating. The Soapaction value is
        // serviceType#actionName in double quotes; for example, service S and action Play give
        // "S#Play".
        if (this.isValid()) {
            this.addHeader("Content-type", "text/xml;charset=\"utf-8\"");
            this.addHeader("Soapaction", String.format("\"%s#%s\"", this.serviceType, this.actionName));
        }
        return super.getHeaders();
    }

    public SoapRequest addArgument(Argument argument) {
        // A null argument is ignored.
        if (argument == null) {
            return this;
        } else {
            if (this.arguments == null) {
                this.arguments = new ArrayList<>();
            }
            // On a name match only the value is copied onto the stored entry, which keeps its list
            // position. A new name, or any name while the list is empty, is appended.
            Argument arg = this.findArgument(argument.getName());
            if (arg == null) {
                this.arguments.add(argument);
            } else {
                arg.setValue(argument.getValue());
            }
            return this;
        }
    }

    // Builds the SOAP envelope body from the service type, action name and arguments.
    static class SoapEnvelopeBuilder {
        private List<Argument> arguments;
        private String serviceType;
        private String actionName;

        /**
         * Holds references, not copies, so build sees the argument list as it stands when build
         * runs.
         */
        public SoapEnvelopeBuilder(String serviceType, String actionName, List<Argument> arguments) {
            this.serviceType = serviceType;
            this.actionName = actionName;
            this.arguments = arguments;
        }

        /**
         * Example: name Speed with value 1<2 gives <Speed>1&lt;2</Speed>. Ampersands are replaced
         * first so the entities added afterwards are not escaped a second time.
         */
        private String toXmlElement(Argument argument) {
            // The name goes in verbatim and the value XML-escaped; a null value becomes the text
            // null.
            return "<${key}>${value}</${key}>".replace("${key}", argument.getName())
                    .replace("${value}", String.valueOf(argument.getValue()).replace("&", "&amp;")
                            .replace("<", "&lt;").replace(">", "&gt;"));
        }

        private String buildParameters(List<Argument> arguments) {
            // No arguments give an empty parameters section, leaving only whitespace inside the
            // action element.
            if (isEmpty(arguments)) {
                return "";
            } else {
                StringBuffer sb = new StringBuffer();
                arguments.forEach((argument) -> {
                    this.appendArgument(sb, argument);
                });
                return sb.toString();
            }
        }

        private void appendArgument(StringBuffer sb, Argument argument) {
            sb.append(this.toXmlElement(argument));
        }

        public String build() {
            // The parameters go in after the newline strip, so a newline inside an argument value
            // survives, and trim only removes whitespace at the two ends. For example, action
            // Play, service S and InstanceID=0 give one line with the element
            // <InstanceID>0</InstanceID> inside <u:Play xmlns:u="S">, separated from its
            // neighbours by the template's indent spaces.
            String parameters = this.buildParameters(this.arguments);
            // The template's newlines are dropped before the parameters go in, giving one-line
            // XML with the indent spaces kept.
            return "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"\n    xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n    <s:Body>\n        <u:${actionName}\n            xmlns:u=\"${serviceType}\">\n            ${parameters}\n        </u:${actionName}>\n    </s:Body>\n</s:Envelope>".replace("${actionName}", this.actionName).replace("${serviceType}", this.serviceType).replace("\n", "").replace("${parameters}", parameters).trim();
        }
    }
}
