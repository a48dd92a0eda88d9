/*
 * Turns tile layout names into TileLayouts index values and builds the matching view holder for an
 * inflated view. getIndexByName and createState share those indexes, so a name resolved by the
 * first picks the holder class in the second. Every holder except the prompt one is given the
 * fragment passed at construction.
 */
package app.fragment.view;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.callback4.ItemViewProvider;

import base.BaseViewHolder2;

import tileres.TileLayouts;

import tiles.DefaultTileHolder;
import tiles.GalleryTileHolder;
import tiles.MixedViewTileHolder;
import tiles.OnDemandTileHolder;
import tiles.PromptTileHolder;

public class ViewFactory implements ItemViewProvider {
    /**
     * Passed to every holder except PromptTileHolder and kept for the factory's whole lifetime.
     */
    private Fragment fragment;

    public ViewFactory(Fragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public BaseViewHolder2 createState(View view, int index) {
        if(index== TileLayouts.defaultTile){
            return new DefaultTileHolder(fragment,view);
        }
        else if(index== TileLayouts.prompt){
            return new PromptTileHolder(view);
        }
        else if(index== TileLayouts.gallery){
            return new GalleryTileHolder(fragment,view);
        }
        else if(index== TileLayouts.onDemandTile){
            return new OnDemandTileHolder(fragment,view);
        }
        else if(index== TileLayouts.mixedView){
            return new MixedViewTileHolder(fragment,view);
        }
        // Any index outside the five TileLayouts values yields null, so callers must handle a
        // missing holder.
        return null;
    }

    @Override
    public int getIndexByName(String name) {
        // Starts at defaultTile, so null, an unknown name such as "Banner", and "Default" all map
        // there. Matching ignores case, so "gallery" gives gallery.
        int index= TileLayouts.defaultTile;
        if("MixedView".equalsIgnoreCase(name)) {
            index= TileLayouts.mixedView;
        }
        else if("Prompt".equalsIgnoreCase(name)) {
            index= TileLayouts.prompt;
        }
        else if("Gallery".equalsIgnoreCase(name)) {
            index= TileLayouts.gallery;
        }
        else if("OnDemandTile".equalsIgnoreCase(name)) {
            index= TileLayouts.onDemandTile;
        }
        return index;
    }
}
