/*
 * A purchased track, adding nothing to the base item's fields or behaviour.
 */
package com.galsaza.model.veltabex.purchases;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class VeltabexPurchasesTrackItem extends VeltabexBaseItem {
}
