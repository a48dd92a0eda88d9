package com.galsaza.model;

import java.io.Serializable;

/** A cached response: the request URL, an extra key and the body. */
public class CacheEntry implements Serializable {
    public String url = "";
    public String extra = "";
    public byte[] data;
}
