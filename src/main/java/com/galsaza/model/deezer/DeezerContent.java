package com.galsaza.model.deezer;

import java.io.Serializable;
import java.util.List;

/** The entries of a Deezer folder, with the link to the next page and the collection size limit. */
public class DeezerContent implements Serializable {
    public List<DeezerEntry> entries;
    public Pagination pagination;
    public Pagination collection;
}
