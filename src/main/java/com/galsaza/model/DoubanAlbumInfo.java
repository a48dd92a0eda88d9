/*
 * AlbumInfo plus three string fields for song and station, each empty by default.
 */
package com.galsaza.model;

public class DoubanAlbumInfo extends AlbumInfo {
    public String Songlike = "";
    public String SongID = "";
    public String StationID = "";
}
