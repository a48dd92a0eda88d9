package com.galsaza.view.pagesmsccontent.radionet.model;

import android.text.TextUtils;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio.net station, podcast, episode or category value as RadioNetApi reads it. title, id,
 * albumArtURI (the logo) and playUri (the stream) are the AlbumInfo fields; dataType tells the kind
 * (km.RadioDataType) and api_systemEnglish the key a category value is queried with.
 */
public class RadioItem extends AlbumInfo {
    public String dataType = "";
    public String streamTitle = "";
    public String api_systemEnglish = "";
    public String family = "";
    public String city = "";
    public String country = "";
    /** The stream bit rate in kbps, "" when unknown. */
    public String bitrate = "";
    public String desc = "";
    public String durationstr = "";
    public String uuid = "";
    public String keyword = "";
    public List<String> genres = new ArrayList<>();
    /** Set while the row shows its expanded form. */
    public boolean isCustomHeight = false;
    private String sortLetters = "";

    /** A plain AlbumInfo of the item for the play queue: the stream title as artist; null for null. */
    public static AlbumInfo covert2AlbumInfo(RadioItem item) {
        if (item == null) {
            return null;
        }
        AlbumInfo info = new AlbumInfo();
        info.parse(item);
        if (TextUtils.isEmpty(info.artist)) {
            info.artist = item.streamTitle;
        }
        return info;
    }

    /** The genres joined by ", ". */
    public String get_genres_str() {
        return genres == null ? "" : TextUtils.join(", ", genres);
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
