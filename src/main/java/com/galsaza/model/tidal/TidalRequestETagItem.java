/*
 * A request URL paired with its ETag and the raw content bytes.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

public class TidalRequestETagItem implements Serializable {
    public String searchUrl = "";
    public String eTag = "";
    public byte[] content = null;
}
