package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class Station implements Serializable {
    public Images images = null;
    public String name = "";
    public String id = "";
    public String artists = "";
}
