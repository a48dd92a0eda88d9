/*
 * A streaming option with name, icon id, and enabled and checked flags.
 */
package com.galsaza.model.veltabex;

import java.io.Serializable;

public class VeltabexStreamingItem implements Serializable {
    public boolean bChecked = false;
    public boolean enable = false;
    public String name = "";
    public int icon_id = 0;
}
