/*
 * Holds one tag, the only data kept for popular tracks.
 */
package com.galsaza.model.rhapsody;

public class PopularTracks {
    public Tag tag = null;
}
