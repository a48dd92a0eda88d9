/*
 * Carries a queue to play as a Serializable set of public fields. One of four constructors fills
 * it, depending on where the queue comes from: nothing, a name with a source and a search URL, a
 * source item with its tracks, or a single song with its tracks. String fields start as "" and
 * numbers at 0, so values that were never set read as empty, not null. The setters only store
 * their arguments, and setPaging does the same as setPage.
 */
package com.galsaza.model;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.io.Serializable;
import java.util.List;

/**
 * Describes a queue to play (from an alarm or a preset): its name, source, search URL or the
 * source item and tracks, where to start, and the paging and account it was loaded with.
 */
public class AlarmSourceInfo implements Serializable {
    public String name = "";
    public String source = "";
    public String sourceType = "";
    public String sourceName = "";
    public String oldName = "";
    public String originSource = "";
    public String requestQuality = "";
    public String stationId = "";
    public String searchUrl = "";
    public String url = "";
    public String coverUrl = "";
    public String userName = "";
    public String loginUserName = "";
    public String albumId = "";
    public String presetName = "";
    public boolean customList = false;
    public int index = 0;
    public int trackIndex = 0;
    public int trackCount = 0;
    public int showType = 0;
    public int position = 0;
    public int playIndex = 0;
    public int page = 0;
    public int pageCount = 0;
    public SourceItemBase sourceItem;
    public AlbumInfo song;
    public List albums;

    public AlarmSourceInfo() {
    }

    public AlarmSourceInfo(String name, String source, String searchUrl) {
        this.name = name;
        this.source = source;
        // The one source string fills source, sourceType and sourceName alike.
        this.sourceType = source;
        this.sourceName = source;
        this.searchUrl = searchUrl;
    }

    /** A source item with its tracks. */
    public AlarmSourceInfo(SourceItemBase sourceItem, List albums) {
        this.sourceItem = sourceItem;
        this.albums = albums;
        // With a null item only the track list is kept and the strings stay ""; with an item,
        // sourceType is still left "", unlike in the three-string constructor.
        if (sourceItem != null) {
            name = sourceItem.Name;
            source = sourceName = sourceItem.Source;
            searchUrl = sourceItem.SearchUrl;
        }
    }

    /** One song with the tracks it belongs to. */
    public AlarmSourceInfo(AlbumInfo song, List albums) {
        this.song = song;
        this.albums = albums;
        if (song != null) {
            name = song.title;
            // The song's sourceType becomes both source and sourceName; for example, a song with
            // sourceType "UPnPServer" gives source "UPnPServer".
            source = sourceName = song.sourceType;
            searchUrl = song.searchUrl;
        }
    }

    public void setPage(int page, int pageCount) {
        this.page = page;
        this.pageCount = pageCount;
    }

    public void setPaging(int page, int pageCount) {
        setPage(page, pageCount);
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }
}
