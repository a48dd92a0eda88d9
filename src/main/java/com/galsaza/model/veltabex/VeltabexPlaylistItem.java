package com.galsaza.model.veltabex;

public class VeltabexPlaylistItem extends VeltabexBaseItem {
    public String image_large = "";
    public String owner_name = "";
    public String tracks_count = "";
    public boolean bClickedDel = false;
    public boolean is_collaborative = false;
    public boolean is_public = false;
    public String owner_id = "";

    public long getDuration() {
        return duration;
    }
}
