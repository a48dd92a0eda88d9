package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Posts implements Serializable {
    public String image = "";
    public String name = "";
    public List<Object> playlists = new ArrayList<>();
    public List<Object> albums = new ArrayList<>();
    public List<Object> related = new ArrayList<>();
    public String id = "";
    public List<Object> content = new ArrayList<>();
    public long date = 0;
    public String searchUrl = "";

    public String getSearchUrl() {
        return searchUrl;
    }
}
