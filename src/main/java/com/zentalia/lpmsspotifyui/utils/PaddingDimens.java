/*
 * Mutable padding, margin, spacing, corner and elevation values, each starting at 8.
 */
package com.zentalia.lpmsspotifyui.utils;

public class PaddingDimens {

    public int paddingTop = 8;
    public int paddingBottom = 8;
    public int paddingLeft = 8;
    public int paddingRight = 8;
    public int marginTop = 8;
    public int marginBottom = 8;
    public int marginLeft = 8;
    public int marginRight = 8;
    public int itemSpacing = 8;
    public int cornerRadius = 8;
    public int elevation = 8;
}
