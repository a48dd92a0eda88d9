/*
 * A name, an icon id and a key, with open, visible and enabled flags that each start false.
 */
package com.galsaza.model.local_music;

import java.io.Serializable;

public class MainItem implements Serializable {
    public String Name = "";
    public int icon_ID = 0;
    public int Key = 0;
    public boolean bOpen = false;
    public boolean bVisible = false;
    public boolean bEnable = false;
}
