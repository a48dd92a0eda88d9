// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.io.Serializable;
import java.util.List;

/** A play-queue source as the device's queue actions describe it: name, source, search URL, paging,
 * quality and the tracks. */
public class SourceItemBase implements Serializable {

    public String Name = "";
    public String Source = "";
    public String SearchUrl = "";
    public String PicUrl = "";
    public String SrcParent = "";
    public String OriginSource = "";
    public String LastPlayIndex = "1";
    public String TrackNumber = "0";
    public String Quality = "0";
    public String requestQuality = "";
    public String PlaySection = "";
    public String userID = "";
    public String modelName = "";
    public int CurrentPage = 0;
    public int TotalPages = 0;
    public int toneid = 0;
    public boolean isRadio = false;
    public String contentType = "";
    public boolean bCustomList = false;
    public boolean hasMedia = true;
    public List albumInfos;

    /** Puts item's fields back to their defaults. */
    public void clear(SourceItemBase item) {
        SourceItemBase empty = new SourceItemBase();
        item.Name = empty.Name;
        item.Source = empty.Source;
        item.SearchUrl = empty.SearchUrl;
        item.PicUrl = empty.PicUrl;
        item.SrcParent = empty.SrcParent;
        item.OriginSource = empty.OriginSource;
        item.LastPlayIndex = empty.LastPlayIndex;
        item.TrackNumber = empty.TrackNumber;
        item.Quality = empty.Quality;
        item.requestQuality = empty.requestQuality;
        item.userID = empty.userID;
        item.modelName = empty.modelName;
        item.CurrentPage = empty.CurrentPage;
        item.TotalPages = empty.TotalPages;
        item.toneid = empty.toneid;
        item.isRadio = empty.isRadio;
        item.bCustomList = empty.bCustomList;
        item.hasMedia = empty.hasMedia;
        item.albumInfos = empty.albumInfos;
    }

    @Override
    public String toString() {
        return "{Name=" + Name + ", Source=" + Source + ", SearchUrl=" + SearchUrl + ", isRadio=" + isRadio + "}";
    }
}
