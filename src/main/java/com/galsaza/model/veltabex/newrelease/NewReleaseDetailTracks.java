package com.galsaza.model.veltabex.newrelease;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class NewReleaseDetailTracks extends VeltabexBaseItem {
    public boolean displayable = false;
    public boolean streamable = false;
}
