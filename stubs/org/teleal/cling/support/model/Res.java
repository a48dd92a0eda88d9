// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.model;

import dlna.ResourceLocation;

/** A resource (res element) of a DIDL object: its URL, type, size, duration "H:MM:SS". */
public class Res {

    private ResourceLocation mimeType;
    private Long size;
    private String value;
    private String duration;

    public Res() {
    }

    public Res(ResourceLocation mimeType, Long size, String value) {
        this.mimeType = mimeType;
        this.size = size;
        this.value = value;
    }

    public ResourceLocation getMimeType() {
        return mimeType;
    }

    public Long getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
