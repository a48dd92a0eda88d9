/*
 * Binds playlist entries to list rows showing name, owner, track count, duration and up to four
 * cover images, with no click handling attached to the rows. Rows come from the list passed to
 * setData. getView casts each element to VeltabexPlaylistItem, reuses cached views through an
 * ItemHolder kept in the row tag, and hands each non-blank cover URL to the inherited loadCover.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources3.ResourceUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.utils.TimeFormatUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

    public class PlaylistAdapter extends BaseVeltabexAdapter {
        private Context context = null;
        /**
         * Starts empty. setData swaps the reference, and getCount reports a null list as zero
         * rows.
         */
        private List items = new ArrayList();
        private Fragment fragment;

        public PlaylistAdapter(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        public void setData(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the element at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // A new row's child views are looked up once and kept in an ItemHolder set as the tag.
            // A recycled row reads the holder back.
            if (convertView == null) {
                holder = new ItemHolder();
                // Inflated with a null parent, so no parent layout parameters are applied at
                // inflation.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_veltabex_playlist, null);
                holder.icon1 = convertView.findViewById(R.id.vicon1);
                holder.icon2 = convertView.findViewById(R.id.vicon2);
                holder.icon3 = convertView.findViewById(R.id.vicon3);
                holder.icon4 = convertView.findViewById(R.id.vicon4);
                holder.titleText = convertView.findViewById(R.id.vtitle);
                holder.descText = convertView.findViewById(R.id.vdesc);
                holder.tracksText = convertView.findViewById(R.id.vtxt1);
                holder.durationText = convertView.findViewById(R.id.vtxt2);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final VeltabexPlaylistItem pi = (VeltabexPlaylistItem) items.get(position);
            holder.titleText.setTextColor(ThemeColors.titleTextColor);
            holder.titleText.setText(pi.name);
            holder.descText.setTextColor(ThemeColors.hintTextColor);
            holder.descText.setText("By " + pi.owner_name);
            // Both compound icons are tinted with the title color and given their minimum size as
            // bounds, which setCompoundDrawables needs before it draws them. A null drawable
            // leaves the row's current icon in place.
            Drawable icon01 = ResourceUtils.getTintedDrawable("sourcemanage_veltabex_015_default", ThemeColors.titleTextColor);
            if (icon01 != null) {
                icon01.setBounds(0, 0, icon01.getMinimumWidth(), icon01.getMinimumHeight());
                holder.tracksText.setCompoundDrawables(icon01, null, null, null);
            }
            holder.tracksText.setText(pi.tracks_count);
            Drawable icon02 = ResourceUtils.getTintedDrawable("sourcemanage_veltabex_016_default", ThemeColors.titleTextColor);
            if (icon02 != null) {
                icon02.setBounds(0, 0, icon02.getMinimumWidth(), icon02.getMinimumHeight());
                holder.durationText.setCompoundDrawables(icon02, null, null, null);
            }
            // A zero duration clears only the text. The duration icon set above stays visible.
            if (pi.getDuration() != 0) {
                holder.durationText.setText(TimeFormatUtils.formatDuration(pi.getDuration()));
            } else {
                holder.durationText.setText("");
            }
            // A null image_large returns before the cover loop, so the four slots are not changed
            // on this bind.
            if (pi.image_large == null) {
                return convertView;
            }

            // Slots take image_large entries in order, and an index past the array's end reads as
            // blank. For example, a one-entry array {"u"} shows icon1 loaded from "u" and hides
            // icon2, icon3 and icon4. A blank entry hides its own slot.
            for (int i = 0; i < 4; i++) {
                String url = i < pi.image_large.length ? pi.image_large[i] : "";
                if(i == 0){
                    if(StringUtils.isBlank(url)){
                        holder.icon1.setVisibility(View.GONE);
                    }else {
                        holder.icon1.setVisibility(View.VISIBLE);
                        loadCover(fragment, holder.icon1, url);
                    }
                }else if (i == 1){
                    if(StringUtils.isBlank(url)){
                        holder.icon2.setVisibility(View.GONE);
                    }else {
                        holder.icon2.setVisibility(View.VISIBLE);
                        loadCover(fragment, holder.icon2, url);
                    }
                }else if (i == 2){
                    if(StringUtils.isBlank(url)){
                        holder.icon3.setVisibility(View.GONE);
                    }else {
                        holder.icon3.setVisibility(View.VISIBLE);
                        loadCover(fragment, holder.icon3, url);
                    }
                }else if (i == 3){
                    if(StringUtils.isBlank(url)){
                        holder.icon4.setVisibility(View.GONE);
                    }else {
                        holder.icon4.setVisibility(View.VISIBLE);
                        loadCover(fragment, holder.icon4, url);
                    }
                }
            }
            return convertView;
        }

        /**
         * Holds the views found once per inflated row and reused for every later bind of that row.
         */
        public class ItemHolder {
            public ImageView icon1,icon2,icon3,icon4;
            public TextView titleText=null, descText=null;
            public ImageView icon5;
            public TextView tracksText=null, durationText=null;

            public ItemHolder() {
                icon1 = null;icon2 = null;icon3 = null;icon4 = null;
                titleText = null;descText = null;
                icon5 = null;
                tracksText = null;durationText = null;
            }
        }

    }
