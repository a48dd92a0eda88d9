/*
 * A menu entry that carries only a content string.
 */
package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class RhapsodyMenuItem implements Serializable {
    public String content = "";
}
