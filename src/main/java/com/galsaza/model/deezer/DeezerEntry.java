package com.galsaza.model.deezer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeezerEntry implements Serializable {
    public String url = "";
    public List<DeezerEntry> actions = new ArrayList<>();
    public String streams = "";
    public String artist = "";
    public String album = "";
    public String title = "";
    public String duration = "";
    public List<Object> images = new ArrayList<>();
    public String tracks = "";
    public String id = "";
    public String description = "";
    public String content = "";
    public List<Object> fields = new ArrayList<>();
    public List<Object> options = new ArrayList<>();
}
