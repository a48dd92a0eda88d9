/*
 * A Deezer option as an id and a name, both empty by default.
 */
package com.galsaza.model.deezer;

import java.io.Serializable;

public class Option implements Serializable {
    public String id = "";
    public String name = "";
}
