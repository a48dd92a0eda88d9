/*
 * Adds local-file details to AlbumInfo: MIME type, folder flag, directory parts, song count,
 * folder name, genre, file id and paths. currDirArr starts null.
 */
package com.galsaza.model.localmusic;

import com.galsaza.model.AlbumInfo;

public class LocalMusicAlbumInfo extends AlbumInfo {
    public String mimeType = "";
    public boolean isFolder = false;
    public String[] currDirArr = null;
    public int songNum = 0;
    public String folderName = "";
    public String genre_name = "";
    public int fileId = 0;
    public String filePath = "";
    public String firDir = "";
}
