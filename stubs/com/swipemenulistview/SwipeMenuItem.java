// Stand-in for the swipe-menu list library that the app carries under a renamed package, which no registry serves:
// one button of a row's swipe menu: its background, width in pixels, title, title colour and title size in sp.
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

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }
}
