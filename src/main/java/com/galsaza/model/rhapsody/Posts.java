package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Posts implements Serializable {
    public String image = "";
    public String name = "";
    public List<Playlists> playlists = null;
    public List<Album> albums = null;
    public List<Posts> related = null;
    public String id = "";
    public List<Content> content = null;
    public long date = 0;
    public String searchUrl = "";

    public String getSearchUrl() {
        return searchUrl;
    }
}
