// Stand-in for the menu-drawer library that the app carries under a renamed package, which no registry serves: only
// the members this app calls, the sizes the drawer keeps clear of the system bars.
package com.menucontroller.drawermenu.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class MenuDrawer {

    public static class Dimensions {

        private static int systemDimension(Context context, String name) {
            Resources res = context.getResources();
            int id = res.getIdentifier(name, "dimen", "android");
            return id == 0 ? 0 : res.getDimensionPixelSize(id);
        }

        /** Height of the status bar. */
        public static int getTopMargin(Context context) {
            return systemDimension(context, "status_bar_height");
        }

        /** Height of the navigation bar. */
        public static int getBottomMargin(Context context) {
            return systemDimension(context, "navigation_bar_height");
        }

        /** Height of the action bar of the context's theme. */
        public static int getActionBarHeight(Context context) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            int size = a.getDimensionPixelSize(0, 0);
            a.recycle();
            return size;
        }
    }
}
