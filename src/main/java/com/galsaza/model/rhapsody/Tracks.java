package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class Tracks implements Serializable {
    public String id = "";
    public String name = "";
    public String duration = "";
    public Album album = null;
    public Artist artist = null;
}
