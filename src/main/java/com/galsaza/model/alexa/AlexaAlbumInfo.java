/*
 * AlbumInfo plus an int controls value and a radio name.
 */
package com.galsaza.model.alexa;

import com.galsaza.model.AlbumInfo;

public class AlexaAlbumInfo extends AlbumInfo {
    public int controls = 0;
    public String radioname = "";
}
