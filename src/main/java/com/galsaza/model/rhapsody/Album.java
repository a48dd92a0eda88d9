package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {
    public String id = "";
    public String name = "";
    public String artist = "";
    public List<Object> tags = new ArrayList<>();
    public List<Object> tracks = new ArrayList<>();
    public long released = 0;
    public String label = "";
    public String images = "";
}
