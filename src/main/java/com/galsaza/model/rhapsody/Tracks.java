package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class Tracks implements Serializable {
    public String id = "";
    public String name = "";
    public String duration = "";
    public String album = "";
    public Artist artist = null;
}
