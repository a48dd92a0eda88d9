/*
 * Supplies rows for a side menu built from MenuSlideItem entries, where only content-group items
 * get an icon bound and every other group shows an unbound row from the same layout. Each item's
 * group ordinal serves as its view type, so the widget hands a recycled row back only to a row of
 * the same group. The content row at selectedPosition shows a highlighted icon chosen from the
 * item's type string, while the other content rows show the item's own iconID. Separator-group
 * rows report themselves as disabled so they can't be clicked.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.MenuSlideItem;

import java.util.List;

public class MenuSlideAdapter2 extends BaseAdapter {
   /**
    * Must be set through setItems before the widget asks for a count, because getCount reads its
    * size without a null check.
    */
   List items;
   Context context;

    /**
     * -1 matches no position, so until a position is set every content row shows its normal icon.
     */
    int selectedPosition = -1;
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItems(List items){
        this.items = items;
    }
    public MenuSlideAdapter2(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position boxed as an Integer, not the list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // The ordinal lies in 0 to values().length - 1, which is the range getViewTypeCount
        // allows.
        MenuSlideItem item = (MenuSlideItem) items.get(position);
        return item.slideGroup.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuSlideItem item = (MenuSlideItem) items.get(position);
        if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP) {
            return buildView(item, position, convertView, parent);
        } else {
            // every other group gets a plain, unbound row
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_audiopro_menu_slide, null);

            }
            return v;
        }
    }

    private View buildView(MenuSlideItem item, final int position, View v, ViewGroup parent) {
        MenuViewHolder holder = null;
        // Only the icon is looked up, so holder.title stays null and bindView skips setting the
        // title.
        if (v == null) {
            holder = new  MenuViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_audiopro_menu_slide, null);
            holder.icon = (ImageView) v.findViewById(R.id.vicon);

            v.setTag(holder);
        } else {
            holder = (MenuViewHolder) v.getTag();
        }

        // Sets the normal icon first; the selection check below may then replace it.
        bindView(holder, item);

        // Type strings are compared case-sensitively, so a selected item whose type matches no
        // branch, for example "tunein" in lower case, keeps the iconID that bindView set.
        if(selectedPosition==position){
            String type=item.type;

            if(type.equals("favorite")){
                holder.icon.setImageResource(R.drawable.icon_menu_favorite_pressed);
            }else if(type.equals("music")){
                holder.icon.setImageResource(R.drawable.icon_my_music_p);
            }else if(type.equals("search")){
                holder.icon.setImageResource(R.drawable.icon_menu_search);
            }else if(type.equals("douban")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_007_selected);
            }else if(type.equals("pandora")){
                holder.icon.setImageResource(R.drawable.icon_menu_pandora_pressed);
            }else if(type.equals("TuneIn")){
                holder.icon.setImageResource(R.drawable.icon_menu_tune_pressed);
            }else if(type.equals("Ximalaya")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_009_selected);
            }else if(type.equals("spotify")){
                holder.icon.setImageResource(R.drawable.icon_menu_spotify_pressed);
            }else if(type.equals("light_ctrl")){
                holder.icon.setImageResource(R.drawable.icon_menu_lightctrl_pressed);
            }else if(type.equals("JalsaLin")){
                holder.icon.setImageResource(R.drawable.icon_menu_jalsalin_p);
            }else if(type.equals("Qingtingfm")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_011_selected);
            }else if(type.equals("tfcard")){
                holder.icon.setImageResource(R.drawable.sourcemanage_home_004_selected);
            }else if(type.equals("downloaded")){
                holder.icon.setImageResource(R.drawable.sourcemanage_home_005_selected);
            }else if(type.equals("QQPlayer")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_012_selected);
            }else if(type.equals("TiDal")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_013_selected);
            }else if(type.equals("Rhapsody")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_016_selected);
            }else if(type.equals("deezer")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_024_selected);
            }else if(type.equals("Veltabex")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_022_selected);
            }else if(type.equals("preset")){
                holder.icon.setImageResource(R.drawable.icon_audio_preset);
            }if(type.equals("Amazon")){
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_023_selected);
            }
        }else{
            holder.icon.setImageResource(item.iconID);
        }
        return v;
    }

    private void bindView(MenuViewHolder viewHolder, MenuSlideItem item) {
        // The null checks let this binder serve holders that never looked up a title view, such as
        // the ones buildView creates.
        if(viewHolder.icon != null) {
            viewHolder.icon.setImageResource(item.iconID);
        }

        if(viewHolder.title != null) {
            viewHolder.title.setText(item.title);
        }
    }

    @Override
    public int getViewTypeCount() {
        // One view type per group value, matching the ordinals returned by getItemViewType.
        return MenuSlideItem.EnumSlideGroup.values().length;
    }

    @Override
    public boolean isEnabled(int position) {

        // With no list set, this falls back to BaseAdapter, which treats every row as enabled.
        if (items != null) {
            MenuSlideItem item = (MenuSlideItem) items.get(position);
            if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP)
                return false;
        }
        return super.isEnabled(position);
    }

    /**
     * Child views kept in the row's tag so a recycled row skips findViewById.
     */
    class MenuViewHolder {
        public ImageView icon;
        public TextView title;

    }
}
