package com.galsaza.model;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.io.Serializable;
import java.util.List;

/** A source item with its tracks, as an alarm's extras. */
public class AlbumInfoSet implements Serializable {
    public SourceItemBase sourceItem;
    public List<AlbumInfo> albums;

    public AlbumInfoSet(SourceItemBase sourceItem, List<AlbumInfo> albums) {
        this.sourceItem = sourceItem;
        this.albums = albums;
    }
}
