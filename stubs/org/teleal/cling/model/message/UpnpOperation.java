// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.message;

/** The first line of a UPnP message: a request or a response. */
public abstract class UpnpOperation {
}
