package parser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import presets.PresetItem;

/**
 * Reads the speaker's preset key list (KeyList with Key1 ... KeyN, each Name, Source, PicUrl, Url
 * and Metadata) into one PresetItem a key, in key order, Key n at index n: the first entry stands
 * for the list itself, and its readers show the ones after it (PresetKeyDialog.fillPresetList); a
 * key the list skips is an empty slot.
 */
public final class QueueContextParser {

    private QueueContextParser() {
    }

    public static List<PresetItem> parse(String xml) throws Exception {
        List<PresetItem> presets = new ArrayList<>();
        if (xml == null || xml.trim().isEmpty()) return presets;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !n.getNodeName().matches("Key\\d+")) continue;
            int key = Integer.parseInt(n.getNodeName().substring(3));
            if (key < 1) continue;
            while (presets.size() <= key) presets.add(new PresetItem());
            Element e = (Element) n;
            PresetItem preset = presets.get(key);
            preset.name = text(e, "Name");
            preset.source = text(e, "Source");
            preset.imageUrl = text(e, "PicUrl");
            preset.url = text(e, "Url");
            preset.metadata = text(e, "Metadata");
        }
        return presets;
    }

    private static String text(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return n.getTextContent().trim();
        }
        return "";
    }
}
