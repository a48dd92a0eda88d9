/*
 * A tag with id and name, its genres (starting empty) and child tags (starting null).
 */
package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tag implements Serializable {
    public String name = "";
    public List<Genre> genres = new ArrayList<>();
    public String id = "";
    public List<Tag> children = null;
}
