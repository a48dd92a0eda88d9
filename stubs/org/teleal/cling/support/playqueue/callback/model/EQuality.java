// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.playqueue.callback.model;

/** Streaming quality, lowest first. */
public enum EQuality {
    FLUENCY_DEFINITION, HIGH_DEFINITION, SUPER_DEFINITION
}
