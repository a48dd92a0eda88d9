/*
 * An AlbumInfo with plays_count and create_at kept as text.
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

public class XmlyNewAlbumInfo extends AlbumInfo {
    public String plays_count = "";
    public String create_at = "";
}
