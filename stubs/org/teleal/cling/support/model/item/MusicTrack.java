// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.model.item;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

/** A music track item. */
public class MusicTrack extends Item {

    public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem.musicTrack");

    /**
     * Album, track number and artists are plain fields in this stub, so getProperties() never
     * lists them; Cling's MusicTrack keeps them as upnp properties.
     */
    private String album;
    private Integer originalTrackNumber;
    private final List<PersonWithRole> artists = new ArrayList<>();

    public MusicTrack() {
        setClazz(CLASS);
    }

    public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist,
                      Res... resources) {
        super(id, parentID, title, creator, CLASS, resources);
        this.album = album;
        if (artist != null) artists.add(artist);
    }

    public String getAlbum() {
        return album;
    }


    public void setAlbum(String album) {
        this.album = album;
    }

    public Integer getOriginalTrackNumber() {
        return originalTrackNumber;
    }

    public void setOriginalTrackNumber(Integer originalTrackNumber) {
        this.originalTrackNumber = originalTrackNumber;
    }

    public List<PersonWithRole> getArtists() {
        return artists;
    }

    public PersonWithRole getFirstArtist() {
        return artists.isEmpty() ? null : artists.get(0);
    }

    public String getFirstArtistName() {
        PersonWithRole artist = getFirstArtist();
        return artist == null ? null : artist.getName();
    }
}
