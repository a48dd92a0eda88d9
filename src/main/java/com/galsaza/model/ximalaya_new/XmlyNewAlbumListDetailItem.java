/*
 * Holds one Ximalaya track record as public fields that start at zero, empty text or false. It
 * converts the record into the app's shared AlbumInfo model so the track can be listed and played
 * like other sources. Callers fill the fields, then pass the object to the static converter.
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

import app.renvalio.XimalayaApi;

public class XmlyNewAlbumListDetailItem extends XmlyNewBaseItem
{
    public int id = 0;
    public String kind = "";
    public int category_id = 0;
    public String track_title = "";
    public String track_tags = "";
    public String track_intro = "";
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
    public int duration = 0;
    public int play_count = 0;
    public int favorite_count = 0;
    public int comment_count = 0;
    public int download_count = 0;
    public String play_url_32 = "";
    public int play_size_32 = 0;
    public String play_url_64 = "";
    public int play_size_64 = 0;
    public String play_url_64_m4a = "";
    public int play_size_64_m4a = 0;
    public String play_url_24_m4a = "";
    public int play_size_24_m4a = 0;
    public String download_url = "";
    public int download_size = 0;
    public int source = 0;

    public long updated_at = 0;
    public long created_at = 0;

    public int order_num = 0;

    public int announcer_id = 0;
    public String announcer_kind = "";
    public String announcer_nickname = "";
    public String announcer_avatar_url = "";
    public boolean announcer_is_verified = false;


    /**
     * The announcer nickname fills album, artist and creator alike, the large cover becomes the
     * art URI and the 64 play URL becomes the play URI. The other URLs, counts and ids are not
     * copied. A null item throws at the first field read.
     */
    public static AlbumInfo convert2AlbumInfo(XmlyNewAlbumListDetailItem item)
    {
        AlbumInfo albumInfo = new XmlyNewAlbumInfo();
        albumInfo.album = item.announcer_nickname;
        albumInfo.albumArtURI = item.cover_url_large;
        albumInfo.artist = item.announcer_nickname;
        albumInfo.creator = item.announcer_nickname;
        albumInfo.title = item.track_title;
        albumInfo.playUri = item.play_url_64;
        albumInfo.sourceType = "Ximalaya";
        albumInfo.duration = XimalayaApi.parseDurationMillis(item.duration+"");
        return albumInfo;
    }
}
