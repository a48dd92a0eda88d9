/*
 * Turns the LastChange state variable of a UPnP GENA event into a map from variable name to value.
 * Each public entry point starts with extractLastChangeXml. That method yields null when there is
 * no subscription or no LastChange value; otherwise it repairs a CurrentTrackMetaData element and
 * puts adjacent self-closing tags on separate lines. parseSubscription parses that text as DOM XML
 * and collects the elements two levels below the root. parsePlayQueueChanges and
 * parseRenderingChanges instead scan the text line by line with regular expressions for known
 * names. parseRenderingChanges falls back to the DOM parse when nothing matched.
 */
package upnp.event;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import logging.Logger2;

import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.state.StateVariableValue;
import org.teleal.cling.transport.spi.UnsupportedDataException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML parser for UPnP <code>LastChange</code> data produced by evented UPnP
 * services.
 * <p>
 * Element names are read without their namespace prefix.
 * </p>
 */
public abstract class LastChangeParser {

    /**
     * Parses and transforms the whole <code>LastChange</code> XML document into
     * state variable values.
     *
     * @param subscription
     *            The event notification payload, unmodified
     * @return The mapping of state variable name (the XML element name of the
     *         child of <code>InstanceID</code>) to its value (the XML attribute
     *         <code>val</code> of the element), or null if there is no
     *         <code>LastChange</code> value.
     */
    public static Map parseSubscription(GENASubscription subscription) {
        // A null here covers both a null subscription and an event without LastChange. Any XML
        // error becomes an UnsupportedDataException from parseXmlPayload.
        String lastChangeXml = extractLastChangeXml(subscription);
        if (lastChangeXml == null)
            return null;
        return parseXmlPayload(lastChangeXml);
    }

    private static String extractLastChangeXml(GENASubscription subscription) {
        if (subscription == null)
            return null;

        // getCurrentValues maps variable names to StateVariableValue objects, and only the
        // LastChange entry is read.
        Map varValues = subscription.getCurrentValues();
        if (!varValues.containsKey("LastChange"))
            return null;

        String xml = ((StateVariableValue) varValues.get("LastChange")).getValue().toString();
        // Cut the CurrentTrackMetaData element at the last "\">" before the next tag and close it
        if (xml.contains("<CurrentTrackMetaData")) {
            // The search needs the exact text val=" right after the tag name. Otherwise the
            // contains test passes but nothing is changed.
            int start = xml.indexOf("<CurrentTrackMetaData val=\"");
            if (start >= 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(xml.substring(0, start));
                // Moving one past the tag's own '<' makes the search below find the next tag
                // rather than this one; start - 1 restores the tag start for the substring.
                start++;
                int end = xml.indexOf("<", start);
                if (end > 0) {
                    String metadata = xml.substring(start - 1, end);
                    // Example: <I><CurrentTrackMetaData val="abc">junk<N val="1"/></I> gives
                    // metadata <CurrentTrackMetaData val="abc">junk. Cutting at the last "> and
                    // appending "/> produces <I><CurrentTrackMetaData val="abc"/><N val="1"/></I>.
                    // If no "> comes before the next '<', the text is left as it was.
                    int tmp = metadata.lastIndexOf("\">");
                    if (tmp >= 0) {
                        String metaData_format = metadata.substring(0, tmp);
                        sb.append(metaData_format);
                        sb.append("\"/>");
                        sb.append(xml.substring(end));
                        xml = sb.toString();
                    }
                }
            }
        }
        // Java's '.' does not match line terminators, so putting each element after a self-closing
        // tag on its own line keeps the greedy (.*) in the scans below from running into the next
        // element.
        return xml.replaceAll("/><", "/>\r\n<");
    }

    /**
     * Parses the message from the play queue service, which delivers the play
     * queue notification.
     *
     * @param subscription
     *            The event notification payload
     * @return A map containing the changed state, including online info
     */
    public static Map parsePlayQueueChanges(GENASubscription subscription) {
        String xmlString = extractLastChangeXml(subscription);
        if (xmlString == null)
            return null;
        Logger2.e("MUZO-UI", "getPlayQueueLastChanges: " + xmlString);

        // Group 1 is the element name and group 2 its val text. When a name appears more than
        // once, the last match wins in the map.
        Pattern pattern = Pattern.compile("\\s*<(CurretPlayListName|LoopMpde|LoopMode|CurrentIndex)\\s+val=\"(.*)\"/>");
        Matcher matcher = pattern.matcher(xmlString);
        Map changedVars = new HashMap();
        while (matcher.find()) {
            changedVars.put(matcher.group(1), matcher.group(2));
        }

        // check for online info
        Map onLineInfo = parseOnlineInfo(xmlString);
        // Online info keys are added after the play-queue keys, so a shared key would take the
        // online info value.
        changedVars.putAll(onLineInfo);

        return changedVars;
    }

    /**
     * Parses the LastChange message from Rendering Control and returns a state
     * variable map which includes all the modified state variables.
     *
     * @param subscription
     *            The event notification payload
     * @return The changed state variables, the whole parsed document if none
     *         matched, or null on failure
     */
    public static Map parseRenderingChanges(GENASubscription subscription) {
        String xmlString = extractLastChangeXml(subscription);
        if (xmlString == null) {
            return null;
        }
        Logger2.e("MUZO-UI", "getRenderingControllLastChanges: " + xmlString);

        // In the first alternative, group 1 is the name and group 2 the optional qualifier:
        // channel="Master", action="..." or a single space. Group 3 is the action text and group 4
        // the val text. Example: <Slave action="rm" val="u1"/> gives group 1 Slave, group 3 rm,
        // group 4 u1, which is stored as slave_rm=u1.
        Pattern pattern = Pattern
                .compile("<(Mute|Channel|Equaluzer|Volume|PresetNameList|Slave|network|SlaveMask|TimeStamp|DeviceName|GroupName|NextInvalid|BtPairState|BtPairDevAddr|PDALoginStatus|NetWorkEnterPairing|AirplayDelayNotify|FixVolume)\\s+"
                        + "(channel=\"Master\"\\s+|action=\"(.*)\"\\s+|\\s)?val=\"(.*)\"/>"
                        + "|<(TimeStamp)\\s+?val=\"(.*)\"/>");

        Matcher matcher = pattern.matcher(xmlString);
        Map changedVars = new HashMap();
        // Any exception during the scan, such as a substring call with a missing marker, makes the
        // method log the stack trace and return null instead of a partial map.
        try {
            while (matcher.find()) {
                String varName = matcher.group(1);
                String varValue = matcher.group(4);
                // NextInvalid is stored by this separate if; the else-if chain below has no branch
                // for it.
                if (varName.equals("NextInvalid")) {
                    changedVars.put(varName, varValue);
                }
                if (varName.equals("Mute")) {
                    changedVars.put(varName, varValue);
                } else if (varName.equals("Channel")) {
                    changedVars.put(varName, varValue);
                } else if (varName.equals("Volume")) {
                    changedVars.put(varName, varValue);
                } else if (varName.equals("Equaluzer")) {
                    changedVars.put(varName, varValue);
                } else if (varName.equals("PresetNameList")) {
                    changedVars.put(varName, varValue);
                } else if (varName.equals("Slave")) {
                    // Only Slave and network read group 3, which is the action attribute text.
                    String action = matcher.group(3);
                    if (action.equals("rm")) {
                        changedVars.put("slave_rm", varValue);
                    } else if (action.equals("add")) {
                        changedVars.put("slave_add", varValue);
                    } else if (action.equals("volumechange")) {
                        // Example: val abc" SlaveVolume="40" TimeStamp="99 has its spaces removed.
                        // The first quote ends the UUID abc, the quoted text after SlaveVolume
                        // gives 40, and TimeStamp has no closing quote, so 99 runs to the end. The
                        // result is slaveUUID=abc, volumechange=40 and volumechangeTimeStamp=99.
                        String UUID = "";
                        varValue = varValue.replace(" ", "");

                        int start = 0, end = 0;
                        // A leading quote is skipped, so the UUID is the text up to the next quote
                        // in either case.
                        if (varValue.startsWith("\"")) {
                            start = 1;
                            end = varValue.indexOf("\"", 1);
                        } else {
                            start = 0;
                            end = varValue.indexOf("\"", 0);
                        }
                        UUID = varValue.substring(start, end);

                        start = varValue.indexOf("SlaveVolume");
                        start = varValue.indexOf("\"", start) + 1;
                        end = varValue.indexOf("\"", start);
                        String str = varValue.substring(start, end);

                        start = varValue.indexOf("TimeStamp");
                        start = varValue.indexOf("\"", start) + 1;
                        end = varValue.indexOf("\"", start);
                        String timestamp = "";
                        if (end == -1) {
                            timestamp = varValue.substring(start);
                        } else {
                            timestamp = varValue.substring(start, end);
                        }

                        changedVars.put("slaveUUID", UUID);
                        changedVars.put(action, str);
                        changedVars.put(action + "TimeStamp", timestamp);
                    } else if (action.equals("channelchange")) {
                        // Same extraction as volumechange, but the value follows SlaveChannel and
                        // the keys become channelchange and channelchangeTimeStamp.
                        String UUID = "";
                        varValue = varValue.replace(" ", "");

                        int start = 0, end = 0;
                        if (varValue.startsWith("\"")) {
                            start = 1;
                            end = varValue.indexOf("\"", 1);
                        } else {
                            start = 0;
                            end = varValue.indexOf("\"", 0);
                        }
                        UUID = varValue.substring(start, end);

                        start = varValue.indexOf("SlaveChannel");
                        start = varValue.indexOf("\"", start) + 1;
                        end = varValue.indexOf("\"", start);
                        String str = varValue.substring(start, end);

                        start = varValue.indexOf("TimeStamp");
                        start = varValue.indexOf("\"", start) + 1;
                        end = varValue.indexOf("\"", start);
                        String timestamp = "";
                        if (end == -1) {
                            timestamp = varValue.substring(start);
                        } else {
                            timestamp = varValue.substring(start, end);
                        }

                        changedVars.put("slaveUUID", UUID);
                        changedVars.put(action, str);
                        changedVars.put(action + "TimeStamp", timestamp);
                    }

                    // The Slave key always gets the val text as well. For volumechange and
                    // channelchange this is the copy with spaces removed.
                    changedVars.put(varName, varValue);

                } else if (varName.equals("network")) {
                    String action = matcher.group(3);
                    if (action.equals("disconnect")) {

                    } else if (action.equals("connect")) {
                    }
                }

                else if (varName.equals("SlaveMask")) {
                    // These branches copy the val text under the same name as the element.
                    changedVars.put("SlaveMask", varValue);
                } else if (varName.equals("DeviceName")) {
                    changedVars.put("DeviceName", varValue);
                } else if (varName.equals("GroupName")) {
                    changedVars.put("GroupName", varValue);
                } else if (varName.equals("BtPairState")) {
                    changedVars.put("BtPairState", varValue);
                }

                else if (varName.equals("BtPairDevAddr")) {
                    changedVars.put("BtPairDevAddr", varValue);
                }

                else if (varName.equals("PDALoginStatus")) {
                    changedVars.put("PDALoginStatus", varValue);
                }

                else if (varName.equals("TimeStamp")) {
                    changedVars.put("TimeStamp", varValue);
                } else if (varName.equals("NetWorkEnterPairing")) {
                    changedVars.put("NetWorkEnterPairing", varValue);
                } else if (varName.equals("AirplayDelayNotify")) {
                    changedVars.put("AirplayDelayNotify", varValue);
                } else if (varName.equals("FixVolume")) {
                    changedVars.put("FixVolume", varValue);
                }
            }

            // When no listed name matched, the whole document is parsed instead. An XML error in
            // that parse is caught below and yields null.
            if (changedVars.size() == 0) {
                changedVars = parseSubscription(subscription);
            }
            return changedVars;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Map parseOnlineInfo(String xmlString) {
        // Newlines are removed first, and then every pair of adjacent tags is split with \r\n.
        // Example: <online val="1"/><info val="x"/> becomes two lines and yields online=1 and
        // info=x.
        xmlString = xmlString.replaceAll("\n", "");
        xmlString = xmlString.replaceAll("><", ">\r\n<");
        Map changedVars = new HashMap();
        Pattern pattern = Pattern.compile("\\s*<(online|userinfo|info)\\s+val=\"(.*)\"/>");
        Matcher matcher = pattern.matcher(xmlString);
        while (matcher.find()) {
            changedVars.put(matcher.group(1), matcher.group(2));
        }
        return changedVars;
    }

    /**
     * Example: e:Volume with prefix e gives Volume. The prefix is only non-null when the document
     * was parsed namespace-aware.
     */
    protected static String getElementName(Node node) {
        String elementName = node.getNodeName();
        if (node.getPrefix() != null) {
            elementName = elementName.substring(node.getPrefix().length() + 1);
        }
        return elementName;
    }

    /**
     * Parses and transforms an XML fragment into state variable values.
     * <p>
     * Parses with namespace awareness; element names are read without their
     * prefix. Assumes the <code>val</code> attribute.
     * </p>
     *
     * @param xml
     *            The raw XML document string.
     * @return The mapping of state variable name (the XML element name) to its
     *         value (the XML attribute <code>val</code> of the element).
     */
    public static Map parseXmlPayload(String xml) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
            // External entities are never fetched
            docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document doc = docBuilder.parse(new InputSource(new StringReader(xml)));
            // Every parse failure, including malformed XML, is rethrown as an
            // UnsupportedDataException that keeps the original cause.
            return parseValueElements(getRootElement(doc));
        } catch (Exception ex) {
            throw new UnsupportedDataException("Can't transform message payload: " + ex.getMessage(), ex);
        }
    }

    /**
     * Walks only two levels: the element children of the root, such as an InstanceID, and then
     * each of their element children. Text nodes are skipped at both levels.
     */
    protected static Map parseValueElements(Element rootElement) {

        NodeList sourceChildren = rootElement.getChildNodes();
        Map xmlVariables = new HashMap();

        // Resolve all instance elements
        for (int i = 0; i < sourceChildren.getLength(); i++) {

            Node sourceChild = sourceChildren.item(i);

            if (sourceChild.getNodeType() == Node.ELEMENT_NODE) {

                // Resolve all state variable elements
                NodeList varChildren = sourceChild.getChildNodes();
                for (int j = 0; j < varChildren.getLength(); j++) {
                    Node varElement = varChildren.item(j);

                    if (varElement.getNodeType() == Node.ELEMENT_NODE) {

                        String variableName = getElementName(varElement);
                        String variableValue = "";

                        NamedNodeMap attrs = varElement.getAttributes();
                        // An element without a val attribute maps to "".
                        Node valAttribute = attrs.getNamedItem("val");

                        if (valAttribute != null) {
                            variableValue = valAttribute.getNodeValue();
                        }

                        // Names are not qualified by their parent element, so with several parents
                        // carrying the same variable, the one read last wins.
                        xmlVariables.put(variableName, variableValue);
                    }
                }

            }
        }

        return xmlVariables;
    }

    protected static Element getRootElement(Document document) {
        return document.getDocumentElement();
    }

}
