/*
 * A snapshot of a play queue: the signed-in user name, search URL, last played index, radio flag,
 * track XML, track count, page numbers and list name. Every value except the radio flag is a
 * string, numbers included, so readers must parse them. Only lastPlayIndex can be changed through
 * a setter; the other fields are written directly.
 */
package com.galsaza.model.playviewmore;

import java.io.Serializable;

public class PlayMoreCurrentQueue implements Serializable {
    public String loginUserName = "";
    public String search_url = "";
    public String lastPlayIndex = "";
    public boolean radio = false;
    public String tracks_xml = "";
    public String tracknum = "";
    public String currentpage = "";
    public String totalpages = "";
    public String listname = "";

    public String getLoginUserName() {
        return loginUserName;
    }

    public String getSearch_url() {
        return search_url;
    }

    public void setLastPlayIndex(String lastPlayIndex) {
        this.lastPlayIndex = lastPlayIndex;
    }

    public boolean isRadio() {
        return radio;
    }

    public String getTracks_xml() {
        return tracks_xml;
    }

    public String getTracknum() {
        return tracknum;
    }

    public String getLastPlayIndex() {
        return lastPlayIndex;
    }

    public String getCurrentpage() {
        return currentpage;
    }

    public String getTotalpages() {
        return totalpages;
    }

    public String getListname() {
        return listname;
    }
}
