// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

/** A DIDL-Lite object (item or container) of a ContentDirectory. */
public abstract class DIDLObject {

    /** The upnp:class of an object, e.g. "object.item.audioItem.musicTrack". */
    public static class Class {

        private final String value;
        private final boolean includeDerived;

        public Class(String value) {
            this(value, false);
        }

        public Class(String value, boolean includeDerived) {
            this.value = value;
            this.includeDerived = includeDerived;
        }

        public String getValue() {
            return value;
        }

        public boolean isIncludeDerived() {
            return includeDerived;
        }

        /** includeDerived as 1 or 0 */
        public int getIncludeDerivedAsInt() {
            return includeDerived ? 1 : 0;
        }
    }

    /** A metadata element (dc:date, upnp:genre ...) with its value and attributes; the descriptor name
     * is the name without prefix. */
    public static class Property<V> {

        private final String descriptorName;
        private final V value;
        private final List<Property<DIDLAttribute>> attributes = new ArrayList<>();

        public Property(String descriptorName, V value) {
            this.descriptorName = descriptorName;
            this.value = value;
        }

        public String getDescriptorName() {
            return descriptorName;
        }

        public V getValue() {
            return value;
        }

        public void addAttribute(Property<DIDLAttribute> attribute) {
            attributes.add(attribute);
        }

        public Property<DIDLAttribute> getAttribute(String name) {
            for (Property<DIDLAttribute> a : attributes) {
                if (a.getDescriptorName().equals(name)) return a;
            }
            return null;
        }
    }

    private String id;
    private String parentID;
    private String title;
    private String creator;
    private boolean restricted = true;
    private WriteStatus writeStatus;
    private Class clazz;
    private List<Res> resources = new ArrayList<>();
    private List<Property> properties = new ArrayList<>();

    protected DIDLObject() {
    }

    protected DIDLObject(String id, String parentID, String title, String creator, Class clazz) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public WriteStatus getWriteStatus() {
        return writeStatus;
    }

    public void setWriteStatus(WriteStatus writeStatus) {
        this.writeStatus = writeStatus;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public void addResource(Res res) {
        resources.add(res);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void addProperty(Property property) {
        properties.add(property);
    }

    /** The value of the first property of that name, or null. */
    public Object getFirstPropertyValue(String name) {
        // This stub looks properties up by descriptor name, whereas Cling's getFirstPropertyValue
        // takes the property's class rather than a name string.
        for (Property p : properties) {
            if (p.getDescriptorName().equals(name)) return p.getValue();
        }
        return null;
    }
}
