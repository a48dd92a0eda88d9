/*
 * Mutable grid and icon sizing values, each starting at 8.
 */
package com.zentalia.lpmsspotifyui.utils;

public class IconDimens {

    public int itemWidth = 8;
    public int itemHeight = 8;
    public int itemSpacing = 8;
    public int columnCount = 8;
    public int rowCount = 8;
    public int iconSize = 8;
    public int textSize = 8;
    public int lineSpacing = 8;
    public int cornerRadius = 8;
}
