/*
 * Serializable bundle of what a preset needs: the list's search id, URL, page and page count,
 * image, albums, queue name, source, play URL with metadata, and radio and login details.
 * getLocalFormatTime builds the suffix that makes a queue name unique.
 */
package com.galsaza.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import android.view.View;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PresetModeItem implements Serializable {
    /**
     * Must stay null when the item is serialized, because neither Activity nor View is
     * Serializable and writing one throws NotSerializableException.
     */
    public Activity activity = null;
    public View parent = null;
    public long search_id = 0;
    public String searchUrl = "";
    public String title = "";
    public int search_page = 0;
    public int page_count = 0;
    public String strImgUrl = "";
    public List<AlbumInfo> albumlist = new ArrayList<>();
    public String queueName = "";
    public String sourceType = "";
    public String Url = "";
    public String Metadata = "";
    public boolean isRadio = false;
    public String loginUserName = "";
    public String originSource = "";
    public String requestQuality = "";
    public String stationId = "";

    /**
     * The suffix that makes a queue name unique: "_#~" and the local time, 19 characters
     * ("2024-05-01 08:30:00"), which PresetUtils recognises and renews.
     */
    public static String getLocalFormatTime() {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe, and
        // Locale.US keeps the digits ASCII.
        return "_#~" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
