/*
 * A genre entry: the base item plus a bChecked flag that starts false.
 */
package com.galsaza.model.veltabex.playlist;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class GenresItem extends VeltabexBaseItem {
    public boolean bChecked = false;
}
