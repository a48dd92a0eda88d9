/*
 * A chart entry that behaves exactly as VeltabexBaseItem.
 */
package com.galsaza.model.veltabex;

public class VeltabexDownloadChartsItem extends VeltabexBaseItem {
}
