// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.model;

import java.util.Map;

import org.teleal.cling.model.action.ActionArgumentValue;

/** The outputs of GetMediaInfo. */
public class MediaInfo {

    private final String currentURI;
    private final String currentURIMetaData;
    private final String mediaDuration;
    private final String numberOfTracks;

    public MediaInfo(Map<String, ActionArgumentValue> outputs) {
        currentURI = value(outputs, "CurrentURI");
        currentURIMetaData = value(outputs, "CurrentURIMetaData");
        mediaDuration = value(outputs, "MediaDuration");
        numberOfTracks = value(outputs, "NrTracks");
    }

    private static String value(Map<String, ActionArgumentValue> outputs, String name) {
        ActionArgumentValue v = outputs.get(name);
        return v == null ? null : v.toString();
    }

    public String getCurrentURI() {
        return currentURI;
    }

    public String getCurrentURIMetaData() {
        return currentURIMetaData;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public String getNumberOfTracks() {
        return numberOfTracks;
    }
}
