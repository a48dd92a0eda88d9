package com.galsaza.view.pagesmsccontent.mymusic.usb;

import com.galsaza.model.AlbumInfo;

import java.io.Serializable;

/**
 * One entry of a USB disk's folder tree: a track (isMedia) or a folder, its name, how many tracks
 * share the name (number), its depth (level, 1 = top) and the folder path its children match (rootPath).
 */
public class USBDiskContentItem implements Serializable {

    public String name = "";
    public boolean isMedia;
    public int number;
    public int level;
    public String rootPath = "";
    public AlbumInfo albumInfo = new AlbumInfo();
}
