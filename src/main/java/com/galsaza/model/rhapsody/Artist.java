package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class Artist implements Serializable {
    public String name = "";
    public String id = "";
    public Genre genre = null;
}
