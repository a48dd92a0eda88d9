// Stand-in for the swipe-menu list library that the app carries under a renamed package, which no registry serves:
// the buttons behind one row; addMenuItem(item) adds one.
package com.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    int width() {
        int width = 0;
        for (SwipeMenuItem item : items) width += item.width;
        return width;
    }
}
