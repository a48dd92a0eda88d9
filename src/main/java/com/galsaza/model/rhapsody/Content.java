/*
 * One piece of a post's content, given with its media type.
 */
package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class Content implements Serializable {
    public String mediaType = "";
    public String content = "";
}
