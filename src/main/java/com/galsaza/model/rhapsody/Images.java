/*
 * Image links of an item; only the large one is kept.
 */
package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class Images implements Serializable {
    public String large = "";
}
