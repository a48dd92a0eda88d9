/*
 * A release page: its album data and a track list of untyped objects, starting empty.
 */
package com.galsaza.model.veltabex.newrelease;

import java.util.ArrayList;
import java.util.List;
import java.io.Serializable;

public class NewReleaseDetailItem implements Serializable {
    public NewReleaseDetailAlbumInfoItem mAlbumInfoItem = null;
    public List<Object> mTracksList = new ArrayList<>();
}
