/*
 * Plain mutable spacing holder: padding and the right margin default to 8, the left and top
 * margins to 0.
 */
package com.zentalia.lpmstidalui.utils;

public class TidalLayoutSpacing {

    public int paddingLeft = 8;
    public int paddingTop = 8;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int paddingRight = 8;
    public int paddingBottom = 8;
    public int marginRight = 8;

}
