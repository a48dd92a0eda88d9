package com.galsaza.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import android.view.View;
import java.io.Serializable;

public class PresetModeItem implements Serializable {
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
    public String localFormatTime = "";

    public String getLocalFormatTime() {
        return localFormatTime;
    }
}
