package com.galsaza.model.veltabex;

import com.galsaza.model.AlbumInfo;

public class VeltabexBaseItem extends AlbumInfo {
    public String defaultIconID = "";
    public String name = "";
    public int realPosition = 0;
}
