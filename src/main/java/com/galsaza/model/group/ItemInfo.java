/*
 * A device with two flags, checked and checkable, both false at first. deviceItem starts null.
 */
package com.galsaza.model.group;

import com.galsaza.model.DeviceItem;
import java.io.Serializable;

public class ItemInfo implements Serializable {
    public DeviceItem deviceItem = null;
    public boolean bChecked = false;
    public boolean canChecked = false;
}
