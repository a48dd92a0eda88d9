/*
 * Creates view holders per view type and maps names to indexes.
 */
package app.callback4;

import android.view.View;

import base.BaseViewHolder2;

public interface ItemViewProvider {
    BaseViewHolder2 createState(View view, int viewType);

    int getIndexByName(String name);
}
