// Stand-in for the swipe-menu list library that the app carries under a renamed package, which no registry serves:
// one button of a row's swipe menu, with the code's (minified) setter names: g background, k width in pixels,
// i title colour, j title size in sp.
package com.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    final Context context;
    Drawable background;
    String title;
    int width, titleColor = Color.WHITE, titleSize = 16;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void g(Drawable background) {
        this.background = background;
    }

    public void k(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void i(int color) {
        titleColor = color;
    }

    public void j(int sp) {
        titleSize = sp;
    }
}
