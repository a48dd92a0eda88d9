/*
 * A section of Tidal items: a track type, a show count and a list of feature entries.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TidalWhatsNewMainItem implements Serializable {
    public String mTrackType = "";
    public int mShowNum = 0;
    public List<TiDalMainBaseItem> mFeatureList = new ArrayList<>();
}
