package com.galsaza.model.deezer;

import java.io.Serializable;

/** Paging of a Deezer folder: the URL of the next page, and the page size limit. */
public class Pagination implements Serializable {
    public String next = "";
    public int limit = 0;
}
