/*
 * Serializable song option row: title, visible and enabled flags, byte option type and icon id.
 */
package com.galsaza.model;

import java.io.Serializable;

public class SongOptionItem implements Serializable {
    public String strTitle = "";
    public boolean bVisible = false;
    public boolean bEnable = false;
    public byte option_Type = 0;
    public int icon_ID = 0;
}
