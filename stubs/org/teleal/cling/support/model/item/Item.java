// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.model.item;

import java.util.Collections;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

/** A DIDL-Lite item. */
public class Item extends DIDLObject {

    public Item() {
    }

    public Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Res... resources) {
        super(id, parentID, title, creator, clazz);
        if (resources != null) Collections.addAll(getResources(), resources);
    }

    private String refID;

    /** The id of the item this one refers to (a playlist entry), or null. */
    public String getRefID() {
        return refID;
    }

    public void setRefID(String refID) {
        this.refID = refID;
    }
}
