/*
 * A BralaVio folder: title, directory URL, backup URL and item type.
 */
package com.galsaza.model.bralavio;

public class BralaVioDirItem extends BralaVioBaseItem {
    public String Title = "";
    public String UrlDir = "";
    public String UrlDirBackUp = "";
    public String ItemType = "";
}
