package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class TorrariaSourceItem implements Serializable {
    public String Name = "";
    public String Source = "";
    public String SearchUrl = "";
    public boolean isRadio = false;
    public String PicUrl = "";
}
