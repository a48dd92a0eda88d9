// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** The device's current queue: its source fields, its tracks and the queue context they were read from. */
public class SourceCurrentQueueItem extends SourceItemBase {

    public String xml = "";

    public List<AlbumInfo> tracksList = new ArrayList<>();
}
