/*
 * Supplies list view holders that each wrap the same fragment, whatever the item type, and maps a
 * layout name to a view type: "Gallery" in any letter case gives the gallery type and anything
 * else the default.
 */
package app.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.callback4.ItemViewProvider;
import res.fragment.ViewTypes;
import ui.fragmentholder.FragmentViewHolder;
import base.BaseViewHolder2;

public class FragmentHolderFactory implements ItemViewProvider {

    private Fragment fragment;

    public FragmentHolderFactory(Fragment fragment){
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder2 createState(View rootView, int itemType) {
        return new FragmentViewHolder(fragment,rootView);
    }

    @Override
    public int getIndexByName(String name) {
        if("Gallery".equalsIgnoreCase(name)){
            return ViewTypes.GALLERY;
        }
        return ViewTypes.DEFAULT;
    }
}
