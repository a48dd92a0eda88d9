// Stand-in for the swipe-menu list library that the app carries under a renamed package, which no registry serves:
// fills the menu of a row.
package com.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
