/*
 * A genre with id and name, holding its subgenres as a nested list of genres.
 */
package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Genre implements Serializable {
    public String id = "";
    public List<Genre> subgenres = new ArrayList<>();
    public String name = "";
}
